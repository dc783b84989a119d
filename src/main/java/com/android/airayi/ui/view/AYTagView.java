/*
 * Small padded text label whose text colour and background drawable are set according to the kind
 * of tag. Every setter ends in applyTag. The role setters first load a string resource for the
 * label and pass it through the matching tag setter. setRoleTag chooses among them from a numeric
 * role code plus two flags.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.airayi.R;
import com.android.airayi.util.UiUtils;

public class AYTagView extends AppCompatTextView {

    public AYTagView(Context context) {
        this(context, null);
    }

    public AYTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AYTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gives 4dp padding on the sides and 2dp on top and bottom; setTextSize with no unit takes
        // the 10 as scaled pixels.
        int hPadding = UiUtils.dpToPx(context, 4);
        int topPadding = UiUtils.dpToPx(context, 2);
        setPadding(hPadding, topPadding, hPadding, topPadding);
        setTextSize(10f);
    }

    public void setCourseTag(String tag) {
        applyTag(tag, R.color.course_tag_textcolor, R.drawable.course_tag_bg);
    }

    public void setActivityTag(String tag) {
        applyTag(tag, R.color.activity_tag_textcolor, R.drawable.activity_tag_bg);
    }

    public void setOrderTag(String tag) {
        applyTag(tag, R.color.order_tag_textcolor, R.drawable.order_tag_bg);
    }

    public void setArticleTag(String tag) {
        applyTag(tag, R.color.article_tag_textcolor, R.drawable.article_tag_bg);
    }

    public void setCompanyTag(String tag) {
        // A null or empty name falls back to the unknown-organization string.
        if (TextUtils.isEmpty(tag)) {
            tag = getResources().getString(R.string.unkonwn_organization);
        }
        applyTag(tag, R.color.white, R.drawable.company_tag_bg);
    }

    // role codes: 1 patriarch, 2 aunt, 4 service teacher / boss, 16 platform design
    public void setRoleTag(int role, boolean isAuntCertified, boolean isBossRole) {
        // Example: role 4 with isBossRole true shows the boss label, and false shows the service
        // teacher label. Role 2 picks the certified or uncertified aunt label from
        // isAuntCertified. Any other code, such as 3, leaves the current text and style untouched.
        switch (role) {
            case 2:
                if (isAuntCertified) {
                    setAunt();
                } else {
                    setUnverifiedAunt();
                }
                break;
            case 1:
                setPatriarch();
                break;
            case 4:
                if (isBossRole) {
                    setBoss();
                } else {
                    setServiceTeacher();
                }
                break;
            case 16:
                setPlatformDesignerTag();
                break;
            default:
                break;
        }
    }

    public void setPlatformDesignerTag() {
        // The platform designer role reuses the article tag colour and background.
        setArticleTag(getResources().getString(R.string.role_platform_design));
    }

    public void setServiceTeacher() {
        setServiceTeacherTag(getResources().getString(R.string.role_service_teacher));
    }

    public void setServiceTeacherTag(String tag) {
        applyTag(tag, R.color.white, R.drawable.service_teacher_tag_bg);
    }

    public void setAunt() {
        setAuntTag(getResources().getString(R.string.role_aunt));
    }

    public void setUnverifiedAunt() {
        setAuntTag(getResources().getString(R.string.role_aunt_not_auth));
    }

    public void setAuntTag(String tag) {
        applyTag(tag, R.color.white, R.drawable.aunt_tag_bg);
    }

    public void setPatriarch() {
        setPatriarchTag(getResources().getString(R.string.role_patriarch));
    }

    public void setPatriarchTag(String tag) {
        applyTag(tag, R.color.white, R.drawable.parent_tag_bg);
    }

    public void setBoss() {
        setBossTag(getResources().getString(R.string.role_boss));
    }

    public void setBossTag(String tag) {
        applyTag(tag, R.color.white, R.drawable.boss_tag_bg);
    }

    /**
     * Sets text colour, background and text together on every call, so a view that is rebound to
     * another tag keeps none of its earlier styling.
     */
    public void applyTag(String tag, int textColorId, int bgResourceId) {
        setTextColor(getResources().getColor(textColorId));
        setBackgroundResource(bgResourceId);
        setText(tag);
    }
}
