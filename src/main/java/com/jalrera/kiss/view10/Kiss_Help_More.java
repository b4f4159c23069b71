/*
 * Shows the help page chosen in Kiss_Help by reading the "help_page" and "question" extras, each
 * with a fallback when missing. "Take Picture", "Use Kiss", "Log In" and "View Record" each set a
 * fixed layout, and "Take Picture" also loads five images with Glide. "FAQ" sets up a ViewPager
 * whose MyViewPagerAdapter inflates one of nine page layouts per position and opens at the
 * requested question, limited to the valid range. The toolbar is looked up after the layout is
 * chosen, so it has to exist in each page layout.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

//
//
// Help Activity
//
// Shows the help page selected from the help list
//
//

public class Kiss_Help_More extends AppCompatActivity {

    String page;
    int question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no extras the bundle is null; the resulting exception is caught below and the page
        // becomes "".
        Bundle extras = getIntent().getExtras();
        try {
            page = extras.getString("help_page");
        }
        catch (Exception ex) {
            page = "";
        }

        // A bundle without the key yields null, which is turned into "" so the equals checks below
        // cannot throw.
        if (page == null) page = "";

        try {
            // A missing key gives the default 0; a null bundle is caught below.
            question = extras.getInt("question",0);

        } catch (Exception ex) {
            question = 0;
            ex.printStackTrace();
        }
        // Negative values are raised to 0, for example the -1 sent by Kiss_Help's FAQ entry.
        if (question < 0) question = 0;

        // The comparisons are exact and case-sensitive, matching the strings Kiss_Help sends.
        if (page.equals("Take Picture")) {

            setContentView(R.layout.kiss_help_more_take_picture);

            ImageView toLoad1 = findViewById(R.id.help_image1);
            // asBitmap with PREFER_ARGB_8888 decodes in full colour instead of Glide's default
            // RGB_565, and DiskCacheStrategy.NONE skips the disk cache; images 2 and 3 use the
            // defaults.
            Glide.with(this)
                    .load(R.drawable.help_take_picture1)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(toLoad1);

            ImageView toLoad2 = findViewById(R.id.help_image2);
            Glide.with(this).load(R.drawable.help_take_picture2).into(toLoad2);

            ImageView toLoad3 = findViewById(R.id.help_image3);
            Glide.with(this).load(R.drawable.help_take_picture3).into(toLoad3);

            ImageView toLoad4 = findViewById(R.id.help_image4);
            Glide.with(this)
                    .load(R.drawable.help_take_picture4)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(toLoad4);

            ImageView toLoad5 = findViewById(R.id.help_image5);
            Glide.with(this)
                    .load(R.drawable.help_take_picture5)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(toLoad5);
        }

        if (page.equals("Use Kiss"))        setContentView(R.layout.kiss_help_more_use_kiss);
        if (page.equals("Log In"))          setContentView(R.layout.kiss_help_more_log_in);
        if (page.equals("View Record"))     setContentView(R.layout.kiss_help_more_view_record);

        if (page.equals("FAQ")) {
            setContentView(R.layout.kiss_help_more_faq_viewpager);
            // viewpager, faq_layouts and page_titles are assigned only in this branch.
            viewpager = findViewById(R.id.pager);

            // layouts of the FAQ pages
            faq_layouts = new int[]{
                    R.layout.kiss_help_more_faq1,
                    R.layout.kiss_help_more_faq2,
                    R.layout.kiss_help_more_faq3,
                    R.layout.kiss_help_more_faq4,
                    R.layout.kiss_help_more_faq5,
                    R.layout.kiss_help_more_faq6,
                    R.layout.kiss_help_more_faq7,
                    R.layout.kiss_help_more_faq8,
                    R.layout.kiss_help_more_faq9};

            // Parallel to faq_layouts: index i titles the page built from faq_layouts[i].
            page_titles = new String[] {
                    "Question 1",
                    "Question 2",
                    "Question 3",
                    "Question 4",
                    "Question 5",
                    "Question 6",
                    "Question 7",
                    "Question 8",
                    "Question 9"};


            MyViewPagerAdapter adapter = new MyViewPagerAdapter();
            viewpager.setAdapter(adapter);

            // check to see that the question number hasn't been set too large
            if (question < faq_layouts.length) viewpager.setCurrentItem(question);
            else viewpager.setCurrentItem(faq_layouts.length - 1);

        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                // Other items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    ViewPager viewpager;
    int[] faq_layouts;
    String [] page_titles;

    /**
     * The inflated view itself is the key object for each page, so isViewFromObject compares by
     * identity and destroyItem can remove it directly.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutinflater;
        MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again on every call, which is what lets instantiateItem work
            // from the first page onward.
            layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the pager wants the view added exactly once, which
            // addView does next.
            View view= layoutinflater.inflate(faq_layouts[position], container, false);
            container.addView(view);

            return view;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // With no titles or an index past the end, null is returned and the page has no
                // title.
                return page_titles[position];

            } catch (NullPointerException npe) {
                return null;
            } catch (ArrayIndexOutOfBoundsException abe) {
                return null;
            }
        }

        @Override
        public int getCount() {
            // The page count comes from faq_layouts alone, so a new page needs a layout entry and
            // a matching title.
            return faq_layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view==obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

}
