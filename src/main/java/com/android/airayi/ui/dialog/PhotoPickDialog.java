/*
 * Bottom-sheet dialog offering two photo sources plus a cancel row. Each source row calls the
 * matching OnPickListener method and then closes the dialog; the cancel row only closes it. The
 * window is pinned to the bottom edge at full width. Labels stay as the layout defines them unless
 * showPickTexts is called.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.airayi.R;

/**
 * 照片来源选择弹窗
 */
public class PhotoPickDialog extends Dialog {

    /**
     * Optional. When it is null, the source rows only close the dialog.
     */
    private OnPickListener pickListener;
    private TextView photoText, albumText;

    public PhotoPickDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogNoBackground);
        View layout = LayoutInflater.from(context).inflate(R.layout.create_activity_bottom_dialog, null);
        photoText = (TextView) layout.findViewById(R.id.create_activity__dialog_text_1);
        albumText = (TextView) layout.findViewById(R.id.create_activity__dialog_text_2);

        // The tapped view is passed on, so one listener can tell which dialog instance it came
        // from.
        photoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickListener != null) {
                    pickListener.onPhotoClick(v);
                }
                cancel();
            }
        });
        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickListener != null) {
                    pickListener.onAlbumClick(v);
                }
                cancel();
            }
        });
        layout.findViewById(R.id.create_activity__dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setContentView(layout);
        // Gravity and width are applied after setContentView, on the window's current attributes.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Overrides the layout's labels with the camera and album texts. Without this call, the rows
     * show whatever the layout holds.
     */
    public void showPickTexts() {
        photoText.setText("拍照");
        albumText.setText("从相册选取");
    }

    public void setPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Callbacks for the two source rows. Each is called before the dialog cancels itself.
     */
    public interface OnPickListener {
        void onPhotoClick(View view);

        void onAlbumClick(View view);
    }


}
