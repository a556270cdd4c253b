package com.ed.utils;

/** The 360 user's details; SDK_qihoo keeps a reference to one and reads no member. */
public class QihooUserInfo {
}
