/*
 * Lists the kinds of notice; getNoticeType matches a name case-insensitively and returns null when
 * nothing matches, including for null input.
 */
package com.dormevio.zhiyue.android.service;

public enum NoticeType {
    ARTICLE, CHATTING, SYSTEM_COMMENT_REPLY, COUPON, SYSTEM_MESSAGE, CONTRIB, ORDER, SHOPER;

    public static NoticeType getNoticeType(String type) {
        for (NoticeType noticeType : values()) {
            if (noticeType.name().equalsIgnoreCase(type)) {
                return noticeType;
            }
        }
        return null;
    }
}
