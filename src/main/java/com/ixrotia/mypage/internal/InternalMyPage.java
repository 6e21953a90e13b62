/*
 * Subclass of MyPage that adds no behaviour, only a protected constructor.
 */
package com.ixrotia.mypage.internal;

import com.ixrotia.mypage.MyPage;
import com.ixrotia.user.User;

public class InternalMyPage extends MyPage
{

    protected InternalMyPage(User user, String pageID)
    {
        super(user, pageID);
    }
}
