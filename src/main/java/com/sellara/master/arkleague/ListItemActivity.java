/*
 * Lists the sub-items of the "SOUND_ITEM" extra by name, reusing the fixed page layout with a
 * fixed background colour and the message view hidden. The title follows the app language, and
 * tapping a row, handled in ListItemAdapter, opens FixedPageActivity for that sub-item. The back
 * button closes the page and the menu button is hidden.
 */
package com.sellara.master.arkleague;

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
import com.sellara.master.modules.AppLanguage.AppLanguage;

public class ListItemActivity extends BaseActivity {

    private RecyclerView rcvListImage;

    private ImageView btnBack, btnMenu;
    private TextView title,message;
    private LinearLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as FixedPageActivity, so the same view ids are looked up.
        setContentView(R.layout.fixed_page_activity);
        rcvListImage = findViewById(R.id.rcv_list_image);
        btnBack = findViewById(R.id.btn_back_button);
        btnMenu = findViewById(R.id.menu_buttom);
        title = findViewById(R.id.content_text);
        message = findViewById(R.id.tv_message);
        container = findViewById(R.id.container_fixed_page);
        // The background is set from a resource here, while FixedPageActivity takes it from the
        // sound item's colour code.
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));

        btnBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_close_camera));

        SoundEntity soundEntity = (SoundEntity) getIntent().getSerializableExtra("SOUND_ITEM");

        // Hidden whether or not an item was passed, so a missing extra leaves just the empty list
        // area and the default title.
        message.setVisibility(View.GONE);

        if (soundEntity != null) {
            title.setText(AppLanguage.isJapanese(this) ? soundEntity.getDialogTitle().getJp() :
                    soundEntity.getDialogTitle().getEn());

            rcvListImage.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rcvListImage.setLayoutManager(layoutManager);
            // The list is shared with the adapter and not copied, so the adapter reads whatever it
            // holds at bind time.
            ListItemAdapter listItemAdapter = new ListItemAdapter(soundEntity.getListItems());
            rcvListImage.setAdapter(listItemAdapter);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnMenu.setVisibility(View.INVISIBLE);
    }
}
