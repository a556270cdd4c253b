// Stand-in for umeng share's share-board callback type.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

	public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
