package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.SpecialBean;
import com.android.airayi.ui.homepage.SpecialDetailActivity;

import java.util.List;

/**
 * Chapters of a column as groups, their courses as children. The course being played is shown in
 * the theme colour; tapping a course plays it in the hosting SpecialDetailActivity.
 */
public class CourseListAdapter extends BaseExpandableListAdapter {
	/**
	 * Expanded state by group position, kept by the list's expand and collapse listeners.
	 */
	public SparseBooleanArray groupExpanded = new SparseBooleanArray();
	private Context context;
	private List<SpecialBean.CourseListBean> chapters;

	public CourseListAdapter(Context context, List<SpecialBean.CourseListBean> chapters) {
		this.context = context;
		this.chapters = chapters;
	}

	@Override
	public int getGroupCount() {
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<SpecialBean.CourseListBean.CoursesBean> courses = chapters.get(groupPosition).getCourses();
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapters.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapters.get(groupPosition).getCourses().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_special_chapter_item, null);
		}
		TextView chapterView = (TextView) convertView.findViewById(R.id.chapter_title);
		ImageView arrowView = (ImageView) convertView.findViewById(R.id.chapter_arrow);
		chapterView.setText(chapters.get(groupPosition).getChapter());
		arrowView.setImageResource(groupExpanded.get(groupPosition) ? R.drawable.course_close_ic : R.drawable.course_open_ic);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_special_course_item, null);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.course_title);
		SpecialBean.CourseListBean.CoursesBean course = chapters.get(groupPosition).getCourses().get(childPosition);
		titleView.setText(course.getTitle());
		titleView.setTextColor(context.getResources().getColor(course.isPlayed() ? R.color.theme_color : R.color.black_3));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SpecialDetailActivity) context).playCourse(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
