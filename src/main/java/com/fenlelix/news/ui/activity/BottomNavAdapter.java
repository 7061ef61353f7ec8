/*
 * RecyclerView adapter for the bottom tab bar. mData holds the tab titles and urls holds their
 * paths, matched by index. Binding sets the title and an icon chosen by title. Build 3 then tints
 * the selected tab red. Other builds replace the icon through getImageR, which can return a filled
 * variant for the selected tab, and dim the other tabs to 55% alpha. When there are five tabs or
 * fewer, each title is given an equal share of the screen width. setSelected moves the highlight,
 * and row clicks go to the ItemClickListener with the row's position.
 */
package com.fenlelix.news.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlelix.news.BuildConfig;
import com.fenlelix.news.R;

import java.util.List;

class BottomNavAdapter extends RecyclerView.Adapter<BottomNavAdapter.ViewHolder> {

    private List<String> mData;
    /**
     * Read by position in every build other than 3, so it must have at least as many entries as
     * mData.
     */
    private List<String> urls;
    private LayoutInflater mInflater;
    /**
     * Cast to MainDrawerActivity when there are five tabs or fewer, so in that case it must be
     * that activity.
     */
    private Context ctx;
    private ItemClickListener mClickListener;
    // data is passed into the constructor
    BottomNavAdapter(Context context, List<String> data, List<String> urls) {
        this.ctx = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.urls = urls;
    }

    /**
     * Position of the highlighted tab, 0 (the first tab) until setSelected is called.
     */
    int selected = 0;

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_tab, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view for each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = mData.get(position);
        holder.tabTextView.setText(title);
        // Set again on every bind, because a recycled view still has the previous row's color.
        holder.tabTextView.setTextColor(ContextCompat.getColor(ctx, R.color.white));

        // The match on title ignores case. A title that matches none of these leaves the image the
        // view already had. In builds other than 3, getImageR replaces this image below.
        if (title.equalsIgnoreCase("Home")) {
            holder.tabImageView.setImageResource(R.drawable.icon_home);
        } else if (title.equalsIgnoreCase("Analysis")) {
            holder.tabImageView.setImageResource(R.drawable.icon_analysis);
        } else if (title.equalsIgnoreCase("Clinical")) {
            holder.tabImageView.setImageResource(R.drawable.icon_clinical);
        } else if (title.equalsIgnoreCase("Profession")) {
            holder.tabImageView.setImageResource(R.drawable.icon_profession);
        } else if (title.equalsIgnoreCase("Business")) {
            holder.tabImageView.setImageResource(R.drawable.icon_business);
        } else if (title.equalsIgnoreCase("Health")) {
            holder.tabImageView.setImageResource(R.drawable.icon_health);
        } else if (title.equalsIgnoreCase("Practice")) {
            holder.tabImageView.setImageResource(R.drawable.icon_practice);
        } else if (title.equalsIgnoreCase("Search")) {
            holder.tabImageView.setImageResource(R.drawable.icon_health);
        } else if (title.equalsIgnoreCase("TESTING")) {
            holder.tabImageView.setImageResource(R.drawable.icon_health);
        } else if (title.equalsIgnoreCase("modules")) {
            holder.tabImageView.setImageResource(R.drawable.cpd_modules);
        }

        // Both branches set a MULTIPLY filter, so a recycled view never keeps the red tint of a
        // row that used to be selected.
        if (BuildConfig.APP_ID == 3) {
            if (selected == position) {
                holder.tabImageView.setColorFilter((ContextCompat.getColor(ctx, R.color.red)), PorterDuff.Mode.MULTIPLY);
                holder.tabTextView.setTextColor(ContextCompat.getColor(ctx, R.color.red));
            } else {
                holder.tabImageView.setColorFilter((ContextCompat.getColor(ctx, R.color.white)), PorterDuff.Mode.MULTIPLY);
                holder.tabTextView.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            }
        } else {

            // Passing the selection state lets getImageR return the filled icon for the active
            // tab.
            holder.tabImageView.setImageResource(getImageR(mData.get(position), urls.get(position), selected == position));

            // Both branches set alpha, so a recycled view does not keep its old dimming.
            if (selected == position) {
                holder.tabImageView.setAlpha(1f);

                holder.tabTextView.setAlpha(1f);
            } else {
                holder.tabImageView.setAlpha(.55f);


                holder.tabTextView.setAlpha(.55f);
            }
        }


        // For example, a display 1080 px wide with 4 tabs gives each title 270 px. The integer
        // division drops any remainder. With more than five tabs the width from the layout is
        // kept, and the bar can scroll. The size is at least 1 here, since a row is being bound.
        if (mData.size() <= 5) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainDrawerActivity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels / mData.size();
            holder.tabTextView.getLayoutParams().width = width;
        }
    }

    /**
     * The first rule that matches wins. A title or URL that matches no rule, and every case in
     * other build ids, falls back to the home icon, filled when selected. The URLs compared here
     * are still percent-encoded, so matching uses forms such as "%2Ftag%2Fcpd-modules".
     */
    private @DrawableRes
    int getImageR(String catName, String url, boolean selected) {
        if (BuildConfig.APP_ID == 104) {
            // Build 104 chooses by title alone, ignoring case. Only Videos has a filled variant,
            // so the other tabs look the same when selected.
            if (catName.equalsIgnoreCase("my home")) {
                return R.drawable.home_icon;
            } else if (catName.equalsIgnoreCase("tutor")) {
                return R.drawable.tutor_icon;
            } else if (catName.equalsIgnoreCase("checks")) {
                return R.drawable.check_icon;
            } else if (catName.equalsIgnoreCase("my learning")) {
                return R.drawable.learning_icon;
            } else if (catName.equalsIgnoreCase("Videos")) {
                if (selected) {
                    return R.drawable.videos_filled;
                }
                return R.drawable.videos;
            }
        } else if (BuildConfig.APP_ID == 101 || BuildConfig.APP_ID == 102 || BuildConfig.APP_ID == 105 || BuildConfig.APP_ID == 106) {

            // These builds also choose by title only, and each matched title has its own filled
            // variant.
            if (catName.equalsIgnoreCase("Record")) {
                if (selected) {
                    return R.drawable.revaluation_record_filled;
                }
                return R.drawable.revaluation_record;
            } else if (catName.equalsIgnoreCase("Suggested")) {
                if (selected) {
                    return R.drawable.suggested_filled;
                }
                return R.drawable.sugessted;
            } else if (catName.equalsIgnoreCase("Add Entry")) {
                if (selected) {
                    return R.drawable.add_cpd_filled;
                }
                return R.drawable.add_cpd;
            } else if (catName.equalsIgnoreCase("Modules")) {
                if (selected) {
                    return R.drawable.cpd_modules_filled;
                }
                return R.drawable.cpd_modules;
            } else if (catName.equalsIgnoreCase("Videos")) {
                if (selected) {
                    return R.drawable.videos_filled;
                }
                return R.drawable.videos;
            }
        } else if (BuildConfig.APP_ID != 3) {

            // The remaining builds except 3 match mostly on the URL. "Record" under a revalidation
            // URL is checked before any other revalidation URL, which gets the plan icon.
            if (url.endsWith("revalidation") && catName.equalsIgnoreCase("Record")) {
                if (selected) {
                    return R.drawable.revaluation_record_filled;
                }
                return R.drawable.revaluation_record;
            } else if (url.endsWith("revalidation")) {
                if (selected) {
                    return R.drawable.revaluation_plan_filled;
                }
                return R.drawable.revaluation_plan;
            } else if (url.endsWith("course")) {
                if (selected) {
                    return R.drawable.revaluation_record_filled;
                }
                return R.drawable.revaluation_record;
            } else if (url.endsWith("addlearning")) {
                if (selected) {
                    return R.drawable.add_cpd_filled;
                }
                return R.drawable.add_cpd;
            } else if (url.endsWith("suggested")) {
                if (selected) {
                    return R.drawable.suggested_filled;
                }
                return R.drawable.sugessted;
            } else if (url.equalsIgnoreCase("%2Ftag%2Fcpd-modules")) {
                if (selected) {
                    return R.drawable.cpd_modules_filled;
                }
                return R.drawable.cpd_modules;
            } else if (url.equalsIgnoreCase("%2Fcategory%2Flearning")) {
                if (selected) {
                    return R.drawable.cpd_modules_filled;
                }
                return R.drawable.cpd_modules;
            } else if (url.endsWith("video-learning")) {
                if (selected) {
                    return R.drawable.videos_filled;
                }
                return R.drawable.videos;
            } else if (url.endsWith("learning")) {
                if (selected) {
                    return R.drawable.cpd_modules_filled;
                }
                return R.drawable.cpd_modules;
            } else if (url.contains("conference")) {
                if (selected) {
                    return R.drawable.conference_filled;
                }
                return R.drawable.conference;
            }else if (catName.contains("Knowledge")) {
                if (selected) {
                    return R.drawable.revaluation_plan_filled;
                }
                return R.drawable.revaluationplan;
            }  else if (catName.contains("Tutor")) {
                if (selected) {
                    return R.drawable.cpdmodulesfilled;
                }
                return R.drawable.cpdmodules;
            }
        }
        if (selected) {
            return R.drawable.home_filled;
        }
        return R.drawable.home;

    }

    /**
     * notifyDataSetChanged rebinds every row, so the old tab loses its highlight and the new one
     * gains it. The position is not range-checked.
     */
    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tabTextView;
        ImageView tabImageView;

        /**
         * The whole row is clickable, not just the icon or the text.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tabTextView = itemView.findViewById(R.id.tab_text_view);
            tabImageView = itemView.findViewById(R.id.tab_image_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the data is changing,
            // and that value is passed on unchecked.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // convenience method for getting data at click position
    String getItem(int id) {
        // The index is not checked, so a position outside mData throws IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
