/*
 * Shows a detail page with a title and either a vertical list of drawable images or a styled text
 * message, built from a serializable extra on the launching intent. A "LIST_ITEM" extra, sent by
 * ListItemAdapter, takes priority; otherwise the "SOUND_ITEM" extra is read. Texts and image names
 * come in Japanese or English according to AppLanguage.isJapanese. The top-right menu button is
 * always hidden and the back button closes the page.
 */
package com.sellara.master.arkleague;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellara.master.BaseActivity;
import com.sellara.master.R;
import com.sellara.master.arkleague.model.SoundEntity;
import com.sellara.master.arkleague.model.SubItemEntity;
import com.sellara.master.modules.AppLanguage.AppLanguage;

public class FixedPageActivity extends BaseActivity {

    private RecyclerView rcvListImage;

    private ImageView btnBack, btnMenu;
    private TextView title,message;
    private LinearLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fixed_page_activity);
        rcvListImage = findViewById(R.id.rcv_list_image);
        btnBack = findViewById(R.id.btn_back_button);
        btnMenu = findViewById(R.id.menu_buttom);
        title = findViewById(R.id.content_text);
        message = findViewById(R.id.tv_message);
        container = findViewById(R.id.container_fixed_page);

        btnBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_close_camera));
        // Only the presence of the key is checked, so a "LIST_ITEM" extra holding null shows an
        // empty page rather than falling through to the sound branch.
        if (getIntent().hasExtra("LIST_ITEM")) {
            // A list item only ever shows images, so the message view is hidden before anything is
            // read.
            message.setVisibility(View.GONE);
            SubItemEntity subItemEntity = (SubItemEntity) getIntent().getSerializableExtra("LIST_ITEM");

            if (subItemEntity != null) {
                title.setText(AppLanguage.isJapanese(this) ? subItemEntity.getDetailPageTitle().getJp() :
                        subItemEntity.getDetailPageTitle().getEn());
                // The English image array decides whether the list is shown for both languages; a
                // null or empty array leaves the page with just the title.
                if (subItemEntity.getImgFileNameEn() != null && subItemEntity.getImgFileNameEn().length > 0) {
                    rcvListImage.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    rcvListImage.setLayoutManager(layoutManager);
                    // Each string is a drawable resource name that FixedPageAdapter resolves to an
                    // id, so the array order is the on-screen order.
                    FixedPageAdapter fixedPageAdapter = new FixedPageAdapter(AppLanguage.isJapanese(this) ? subItemEntity.getImgFileNameJp() : subItemEntity.getImgFileNameEn());
                    rcvListImage.setAdapter(fixedPageAdapter);
                }
            }
        } else {
            // A missing extra gives null here and the page keeps only its layout defaults.
            SoundEntity soundEntity = (SoundEntity) getIntent().getSerializableExtra("SOUND_ITEM");
            if (soundEntity != null) {
                title.setText(AppLanguage.isJapanese(this) ? soundEntity.getDialogTitle().getJp() :
                        soundEntity.getDialogTitle().getEn());

                // Images win over text: when the English image array has entries, the message is
                // hidden and the colour and font fields are not used.
                if (soundEntity.getImgFileNameEn() != null && soundEntity.getImgFileNameEn().length > 0) {
                    message.setVisibility(View.GONE);
                    rcvListImage.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    rcvListImage.setLayoutManager(layoutManager);
                    FixedPageAdapter fixedPageAdapter = new FixedPageAdapter(AppLanguage.isJapanese(this) ? soundEntity.getImgFileNameJp() : soundEntity.getImgFileNameEn());
                    rcvListImage.setAdapter(fixedPageAdapter);
                } else {
                    // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", for example "#FF0000" for
                    // red, and throws IllegalArgumentException on any other format, so a non-empty
                    // value must be well formed.
                    if (soundEntity.getBgColorCode() != null && !soundEntity.getBgColorCode().isEmpty()) {
                        container.setBackgroundColor(Color.parseColor(soundEntity.getBgColorCode()));
                    }
                    if (soundEntity.getTextColorCode() != null && !soundEntity.getTextColorCode().isEmpty()) {
                        message.setTextColor(Color.parseColor(soundEntity.getTextColorCode()));
                    }
                    // TextView.setTextSize with a single number treats it as scaled pixels, so a
                    // value of 18 means 18sp.
                    message.setTextSize(soundEntity.getFontAndroidSize());
                    rcvListImage.setVisibility(View.GONE);
                    message.setText(AppLanguage.isJapanese(this) ? soundEntity.getDialogMessage().getJp() : soundEntity.getDialogMessage().getEn());
                }
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        btnMenu.setVisibility(View.INVISIBLE);
    }
}
