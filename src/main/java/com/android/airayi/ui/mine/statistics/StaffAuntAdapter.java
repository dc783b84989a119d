/*
 * Adapter that draws StaffAuntAndParBean rows for a ListView; StaffAuntListFragment and
 * StaffParListFragment both use it. Each row shows the nickname, a role tag and an avatar. The row
 * views are found once and kept in an AuntViewHolder stored as the row's tag. It reads the list it
 * was given, so the owner changes that list and then calls notifyDataSetChanged.
 */
package com.android.airayi.ui.mine.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.StaffAuntAndParBean;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;

import java.util.List;

public class StaffAuntAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, not a copy; its size and order set the rows shown.
     */
    private List<StaffAuntAndParBean> items;

    public StaffAuntAdapter(Context context, List<StaffAuntAndParBean> items){
        this.context = context;
        this.items= items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder; recycled rows already carry one in their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_staff_aunt_item, null);
            convertView.setTag(new AuntViewHolder(convertView));
        }

        AuntViewHolder holder = (AuntViewHolder) convertView.getTag();
        StaffAuntAndParBean item = items.get(position);
        holder.nameView.setText(item.NickName);
        // The trailing false is passed as is to AYTagView.setRoleTag.
        holder.roleTag.setRoleTag(item.Role, item.IsAuth, false);
        holder.avatar.setUserInfo(item.UserId,item.IsVip,item.Role, item.AvatarUrl);

        // The divider is hidden under the last row
        if (position == items.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            // Set again every time, because a recycled row that was once last would otherwise keep
            // its divider hidden.
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Keeps the row's child views so getView does not search for them on each bind.
     */
    public class AuntViewHolder {
        public AvatarView avatar;
        public TextView nameView;
        public AYTagView roleTag;
        public TextView line;

        public AuntViewHolder(View view) {
            avatar = (AvatarView) view.findViewById(R.id.aunt_avatar);
            nameView = (TextView) view.findViewById(R.id.aunt_name);
            roleTag = (AYTagView) view.findViewById(R.id.aunt_role);
            line = (TextView) view.findViewById(R.id.line);
        }
    }
}
