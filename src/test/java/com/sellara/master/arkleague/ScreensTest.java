/*
 * Starts the sound-content screens directly with intent extras built from the bundled sound list,
 * then checks what each one shows and what it does on tap. FixedPageActivity is covered in three
 * modes: an image list, a coloured message when there is no English image, and a single list item.
 * ListItemActivity rows open FixedPageActivity. HanabiWebViewActivity loads a local page whose
 * query string comes from the sound, redraws through a javascript: URL on an update broadcast, and
 * holds full screen brightness until it is destroyed.
 */
package com.sellara.master.arkleague;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellara.master.R;
import com.sellara.master.arkleague.model.FetchSoundData;
import com.sellara.master.arkleague.model.SoundEntity;
import com.sellara.master.arkleague.model.SubItemEntity;
import com.sellara.master.arkleague.soundsdk.HybridENWUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly parsed list, and a
     * change such as setImgFileNameEn(null) affects only the test that makes it.
     */
    private final List<SoundEntity> sounds = new FetchSoundData().getSoundData(
            new FetchSoundData().loadJSONFromAsset(RuntimeEnvironment.getApplication()));

    /**
     * Puts a single Serializable extra on an explicit intent, then uses setup() to run the
     * activity through create, start and resume before returning it.
     */
    private static <T extends Activity> T start(Class<T> screen, String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixedPageShowsImagesOrColouredMessageOrListItemAndCloses() {
        // In the bundled data, entry 1 is titled "Stage" and has one image and a first list item
        // titled "Venue guide".
        SoundEntity stage = sounds.get(1);
        Activity images = start(FixedPageActivity.class, "SOUND_ITEM", stage);
        assertEquals("Stage", text(images, R.id.content_text));
        RecyclerView list = images.findViewById(R.id.rcv_list_image);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, images.findViewById(R.id.tv_message).getVisibility());

        // With no English image file name, the screen falls back to the message: the image list is
        // hidden and the text and background colours come from the sound.
        stage.setImgFileNameEn(null);
        Activity message = start(FixedPageActivity.class, "SOUND_ITEM", stage);
        TextView text = message.findViewById(R.id.tv_message);
        assertEquals("Open the stage page?", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // getTextSize is in pixels, so 24 sp is expected as 24 × scaledDensity. For example, a
        // scaledDensity of 2 gives 48 px.
        assertEquals(24 * message.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        assertEquals(Color.parseColor("#0D47A1"),
                ((ColorDrawable) message.findViewById(R.id.container_fixed_page).getBackground()).getColor());
        assertEquals(View.GONE, message.findViewById(R.id.rcv_list_image).getVisibility());

        // A LIST_ITEM extra shows the sub-item's own title and its single image instead of the
        // sound's.
        Activity item = start(FixedPageActivity.class, "LIST_ITEM", (java.io.Serializable) stage.getListItems().get(0));
        assertEquals("Venue guide", text(item, R.id.content_text));
        assertEquals(1, ((RecyclerView) item.findViewById(R.id.rcv_list_image)).getAdapter().getItemCount());
        item.findViewById(R.id.btn_back_button).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void listShowsItemsAndARowOpensItsFixedPage() {
        Activity screen = start(ListItemActivity.class, "SOUND_ITEM", sounds.get(1));
        RecyclerView list = screen.findViewById(R.id.rcv_list_image);
        // setup() has already laid out the RecyclerView, so the first row exists as a TextView.
        // Clicking it sends the row's SubItemEntity as "LIST_ITEM".
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Venue guide", row.getText().toString());
        row.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FixedPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Venue guide", ((SubItemEntity) opened.getSerializableExtra("LIST_ITEM")).getDetailPageTitle().getEn());
    }

    @Test
    public void hanabiLoadsTheSoundsPageUpdatesWithEscapedValuesAndCloses() {
        // With no sound extra, the bundled page loads with no query string.
        WebView plain = Robolectric.setupActivity(HanabiWebViewActivity.class).findViewById(R.id.webViewHanabi);
        assertEquals("file:///android_asset/hanabi/index.html", shadowOf(plain).getLastLoadedUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanabiWebViewActivity.class)
                .putExtra(HybridENWUtils.SOUND_ITEM_EXTRA, sounds.get(0));
        ActivityController<HanabiWebViewActivity> controller = Robolectric.buildActivity(HanabiWebViewActivity.class, intent).setup();
        HanabiWebViewActivity hanabi = controller.get();
        WebView webView = hanabi.findViewById(R.id.webViewHanabi);
        // Sound 0 supplies colour, text, text colour and font size. The colours go into the query
        // without a leading "#".
        assertEquals("file:///android_asset/hanabi/index.html?color=FF5722&text=Hanabi!&textColor=FFFFFF&fontSize=48",
                shadowOf(webView).getLastLoadedUrl());
        // The window is forced to full brightness while the screen exists. After destroy it goes
        // back to -1, the "no override" value of WindowManager.LayoutParams.
        assertEquals(1F, hanabi.getWindow().getAttributes().screenBrightness, 0);

        SoundEntity update = sounds.get(0);
        // A quote and a newline in the message must reach the page escaped as \" and \n, so the
        // javascript: URL stays a single valid fadeColor call. Here the colours gain their "#".
        update.setMessageShowInColorScreen("Say \"hi\"\nnow");
        hanabi.sendBroadcast(new Intent(HybridENWUtils.ACTION_HANABI_UPDATE).putExtra(HybridENWUtils.SOUND_ITEM_EXTRA, update));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:fadeColor(\"#FF5722\", \"1000\",\"Say \\\"hi\\\"\\nnow\",\"#FFFFFF\",\"48\");",
                shadowOf(webView).getLastLoadedUrl());

        // The close button finishes the activity. Destroying it afterwards is what resets the
        // brightness.
        hanabi.findViewById(R.id.btnClose).performClick();
        assertTrue(hanabi.isFinishing());
        controller.destroy();
        assertEquals(-1F, hanabi.getWindow().getAttributes().screenBrightness, 0);
    }
}
