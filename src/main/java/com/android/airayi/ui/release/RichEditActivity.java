/*
 * Hosts a rich text editor that is filled from a RichContent passed under INTENT_KEY_CONTENT. When
 * the title bar's option text is tapped, it returns a new RichContent under the same key with
 * RESULT_OK. onCreate builds the editor from a styles configuration and the saved state, attaches
 * the toolbar and the RTEditText, and takes the font size and color from the toolbar.
 * onSaveInstanceState hands the outgoing Bundle to the editor, and onDestroy calls the editor once
 * more if it was built.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.e_2;
import com.onegravity.rteditor.g;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RichEditActivity extends BaseActivity {

	private TitleLayout titleLayout;
	private e_2 editor;
	private RTEditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rich_edit);
		
		this.titleLayout = (TitleLayout) this.get(R.id.title_layout);
        titleLayout.setTitleText("制作活动详情");
        
        titleLayout.getOptionTextView().setText("保存");
        
		/***************************
		 * set up the rich text editor
		 */
		com.onegravity.rteditor.a.a_2 stylesConfig = new com.onegravity.rteditor.a.a_2(RichEditActivity.this,
				new com.onegravity.rteditor.a.e(RichEditActivity.this),
				new com.onegravity.rteditor.a.c(RichEditActivity.this, true));
		// create the rich text editor
		editor = new e_2(stylesConfig, savedInstanceState);
		// get references to the toolbar container, the toolbar and the RTEditText
		ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
		g toolbar = (g) findViewById(R.id.rte_toolbar);

		// connect the toolbar to the editor with the corresponding toolbar container
		if (toolbar != null) {
			editor.a(toolbarContainer, toolbar);
		}


		editText = (RTEditText) findViewById(R.id.rich_edit_text);
		// connect the RTEditText to the editor
		editor.c(editText, true);
		editText.requestFocus();
		
		// use the toolbar's font size and color
		editText.setTextSize(toolbar.getFontSize());
		editText.setTextColor(toolbar.getFontColor());
		
        // Reads the same key the save handler writes, so a caller can pass back an earlier result
        // for further editing.
        RichContent richContent = (RichContent) getIntent().getSerializableExtra("INTENT_KEY_CONTENT");
        // Nothing is loaded when the extra is missing or its text is empty, so the editor starts
        // blank.
        if (richContent != null && !TextUtils.isEmpty(richContent.text)) {
            editText.a(true, richContent.text);
        }
		
        // Tapping the title's option text is the only path that returns content; leaving any other
        // way sets no result.
        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text and the element list are read from the editor at tap time. Each element
                // becomes one RichContentItem that carries only its text.
                com.onegravity.rteditor.a.a.c spanState = (com.onegravity.rteditor.a.a.c) editText.b(com.onegravity.rteditor.a.a.b_2.c);
                List spans = spanState.b();
                
                RichContent richContent = new RichContent();
                richContent.text = spanState.a();
                for (com.onegravity.rteditor.a.b.c span : (List<com.onegravity.rteditor.a.b.c>) spans) {
                    RichContent.RichContentItem richContentItem = new RichContent.RichContentItem();
                    richContentItem.text = span.c();
                    
                    richContent.items.add(richContentItem);
                }
                
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_CONTENT", richContent);
                // Delivered to the caller's onActivityResult. RichContent and its items are
                // Serializable so they can travel as an extra.
                RichEditActivity.this.setResult(Activity.RESULT_OK, intent);
                finishAndHideInputMethod();
            }
        });
	}

	@Override
	public void processResult(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded so the call is skipped if onCreate never built the editor.
		if (editor != null) {
			editor.a(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After re-creation, onCreate passes the restored Bundle back into the editor's
		// constructor.
		editor.a(outState);
	}
	
	/**
	 * items starts as an empty list so entries can be added without a null check. The nested item
	 * type is Serializable too, so the whole object can be written into an Intent.
	 */
	public static class RichContent implements Serializable {
		public String text;
		public List<RichContentItem> items = new ArrayList<>();
		
		public static class RichContentItem implements Serializable {
			public String text;
			public String format;
		}
	}
}
