/*
 * Marker interface with no methods; MainActivity implements it.
 */
package com.dormevio.zhiyue.android.view.activity.main;

public interface IMainFrameStatus {
}
