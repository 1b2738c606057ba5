/*
 * Checks that the person-info screen shows the logged-in member's phone, email and type label.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixtalin.merchants.R;

import org.junit.Test;

public class PersonInfoActivityTest extends MemberTest {

    @Test
    public void showsPhoneEmailAndMemberType() throws Exception {
        // Member type "2" is expected to read as "正式" on the screen.
        server.store().memberByPhone(PHONE).membertype = "2";
        PersonInfoActivity info = open(loggedIn().findViewById(R.id.layout_person), PersonInfoActivity.class);
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("manager@merchants.example", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("正式", ((TextView) info.findViewById(R.id.tv_member_type)).getText().toString());
    }
}
