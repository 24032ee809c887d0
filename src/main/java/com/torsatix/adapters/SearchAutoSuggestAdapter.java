/*
 * Shows autocomplete suggestions, one text line per SearchAutoSuggest item, in a bold custom font.
 * Row views are reused through a tag holder, so only the text changes on each bind.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.SearchAutoSuggest;
import com.torsatix.utility.Config;

import java.util.ArrayList;

public class SearchAutoSuggestAdapter extends ArrayAdapter<SearchAutoSuggest> {


    private Activity mContext;
    private ArrayList<SearchAutoSuggest> text;
    private LayoutInflater mInflater;

    public SearchAutoSuggestAdapter(Activity context, int resource, int textViewResourceId,
                                    ArrayList<SearchAutoSuggest> objects) {
        super(context, resource, textViewResourceId, objects);

        this.text = objects;
        mContext = context;
        mInflater = mContext.getLayoutInflater();

    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, the same one passed to the
        // superclass.
        return text.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_text_suggest_row, parent, false);
            holder.txtSuggest = (TextView) convertView.findViewById(R.id.txtSuggest);

            // The bold custom font is applied only when a row is inflated; recycled rows already
            // have it.
            holder.txtSuggest.setTypeface(
                    Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR),
                    Typeface.BOLD);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind sets only the text, taken from the item's auto-suggest text.
        holder.txtSuggest.setText(text.get(position).getAutoSuggestText());

        return convertView;
    }

    static class ViewHolder {
        TextView txtSuggest;
    }
}
