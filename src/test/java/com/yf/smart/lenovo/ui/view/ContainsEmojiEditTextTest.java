package com.yf.smart.lenovo.ui.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The nickname field: emoji are dropped from what is typed, letters of any script stay. */
@RunWith(RobolectricTestRunner.class)
public class ContainsEmojiEditTextTest {

    @Test
    public void emojiAreDroppedFromTheNickname() {
        ContainsEmojiEditText name = new ContainsEmojiEditText(RuntimeEnvironment.getApplication(), null);
        name.setText("Li \uD83D\uDE00Wei\u2764\uFE0F 李");
        assertEquals("Li Wei 李", name.getText().toString());
    }
}
