package com.jalritec.baby.http;

/**
 * Holds three flags named in the comments next to them.
 */
public class MessageManager {
    boolean dynamic; // 动态
    boolean cupple; // 情侣
    boolean care; // 关注

}
