package cn.taldalin.passwordbook.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinTest {

    @Test
    public void sortKeyHasTheSeedRowsFormat() {
        assertEquals("Q Q Q Q", HanziToPinyin.getPinYin("QQ"));
        assertEquals("W W i i f f i i", HanziToPinyin.getPinYin("Wifi"));
        assertEquals("WEI 微 XIN 信", HanziToPinyin.getPinYin("微信"));
    }
}
