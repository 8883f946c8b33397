/*
 * Checks that the guide screen shows each of its five steps: every step's text view holds its
 * string resource and every step's image view has a drawable.
 */
package jp.rendalio.mephotowidget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void guideShowsItsFiveSteps() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The three arrays are parallel: index i names the text view, image view and expected
        // string of step i + 1.
        int[] texts = {R.id.guide_text1, R.id.guide_text2, R.id.guide_text3, R.id.guide_text4, R.id.guide_text5};
        int[] images = {R.id.guide1, R.id.guide2, R.id.guide3, R.id.guide4, R.id.guide5};
        int[] strings = {R.string.guide_text1, R.string.guide_text2, R.string.guide_text3, R.string.guide_text4, R.string.guide_text5};
        for (int i = 0; i < 5; i++) {
            assertEquals(activity.getString(strings[i]), ((TextView) activity.findViewById(texts[i])).getText().toString());
            assertNotNull(((ImageView) activity.findViewById(images[i])).getDrawable());
        }
    }
}
