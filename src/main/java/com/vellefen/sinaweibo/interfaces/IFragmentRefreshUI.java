/*
 * Lets a fragment reload its data and show unread counts.
 */
package com.vellefen.sinaweibo.interfaces;

import com.vellefen.sinaweibo.domain.UnreadCount;

public interface IFragmentRefreshUI {

    void refreshData();

    void refreshNewsUI(UnreadCount unreadCount);

}
