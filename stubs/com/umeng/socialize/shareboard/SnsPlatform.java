// Stand-in for umeng share's share-board entry; no member is used.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
