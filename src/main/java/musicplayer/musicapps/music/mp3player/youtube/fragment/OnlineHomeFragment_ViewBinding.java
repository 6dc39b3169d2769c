/*
 * Connects OnlineHomeFragment to its layout by storing the ad container and three view lists in
 * the fragment. It attaches debounced click listeners to eighteen views: the top-tracks,
 * latest-tracks and all-charts views, three chart views, and twelve genre views. These listeners
 * forward to five handlers on the fragment. The constructor runs once per inflated view tree.
 * unbind() clears the fields and listeners and throws if called a second time.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

/**
 * The fragment keeps the returned object as its Unbinder and calls unbind() in onDestroyView.
 */
public class OnlineHomeFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run, which marks the bindings as cleared.
   */
  private OnlineHomeFragment target;

  /**
   * Each view field in this group is kept only so unbind() can remove its listener, because the
   * fragment has no field for these views.
   */
  private View viewTopTrackerLayout;

  private View viewLatestTrackerLayout;

  private View viewAllChartTitle;

  private View viewChartBillboard;

  private View viewChartUk;

  private View viewChartSpotify;

  private View viewGenrePop;

  private View viewGenreRb;

  private View viewGenreEdm;

  private View viewGenreCountry;

  private View viewGenreLatin;

  private View viewGenreRock;

  private View viewGenreElectronic;

  private View viewGenreAlternative;

  private View viewGenreIndie;

  private View viewGenreChristian;

  private View viewGenreMetal;

  private View viewGenreRegionalMexican;

  public OnlineHomeFragment_ViewBinding(final OnlineHomeFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup, so a layout without ad_container throws here with a message naming the
    // field.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.top_tracker_layout, "method 'topTrackersClicked'");
    viewTopTrackerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on, although topTrackersClicked does not read it.
        target.topTrackersClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.latest_tracker_layout, "method 'latestTrackersClicked'");
    viewLatestTrackerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.latestTrackersClicked(v);
      }
    });
    // allChartsClicked takes no argument, so the clicked view is not forwarded.
    view = Utils.findRequiredView(source, R.id.all_chart_title, "method 'allChartsClicked'");
    viewAllChartTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.allChartsClicked();
      }
    });
    // The three chart views share chartClicked, and the fragment tells them apart by the id of the
    // view passed in.
    view = Utils.findRequiredView(source, R.id.chart_billboard, "method 'chartClicked'");
    viewChartBillboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_uk, "method 'chartClicked'");
    viewChartUk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_spotify, "method 'chartClicked'");
    viewChartSpotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chartClicked(v);
      }
    });
    // The twelve genre views all forward to genreClicked, which switches on the id of the view
    // passed in.
    view = Utils.findRequiredView(source, R.id.genre_pop, "method 'genreClicked'");
    viewGenrePop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_rb, "method 'genreClicked'");
    viewGenreRb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_edm, "method 'genreClicked'");
    viewGenreEdm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_country, "method 'genreClicked'");
    viewGenreCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_latin, "method 'genreClicked'");
    viewGenreLatin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_rock, "method 'genreClicked'");
    viewGenreRock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_electronic, "method 'genreClicked'");
    viewGenreElectronic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_alternative, "method 'genreClicked'");
    viewGenreAlternative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_indie, "method 'genreClicked'");
    viewGenreIndie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_christian, "method 'genreClicked'");
    viewGenreChristian = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_metal, "method 'genreClicked'");
    viewGenreMetal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.genre_regional_mexican, "method 'genreClicked'");
    viewGenreRegionalMexican = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.genreClicked(v);
      }
    });
    // The list order matches the ids in the fragment's annotation, and every entry is required, so
    // a missing title throws.
    target.primaryTextViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.top_chart_title, "field 'primaryTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.latest_tracker_tv, "field 'primaryTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.recommend_tv, "field 'primaryTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.top_tracker_tv, "field 'primaryTextViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.genre_title, "field 'primaryTextViews'", TextView.class));
    // Dividers are looked up as plain Views with no type cast, since the fragment only sets their
    // background colour.
    target.dividers = Utils.listOf(
        Utils.findRequiredView(source, R.id.divider_1, "field 'dividers'"),
        Utils.findRequiredView(source, R.id.divider_2, "field 'dividers'"));
    // A list with one entry, matching the single id in the fragment's annotation.
    target.moreTextViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.top_chart_more, "field 'moreTextViews'", TextView.class));
  }

  @Override
  public void unbind() {
    OnlineHomeFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only four fields are cleared here, because the click-only views were never stored in the
    // fragment.
    target.adContainer = null;
    target.primaryTextViews = null;
    target.dividers = null;
    target.moreTextViews = null;

    // Removing each listener breaks the link from the views back to the fragment through the
    // captured target.
    viewTopTrackerLayout.setOnClickListener(null);
    viewTopTrackerLayout = null;
    viewLatestTrackerLayout.setOnClickListener(null);
    viewLatestTrackerLayout = null;
    viewAllChartTitle.setOnClickListener(null);
    viewAllChartTitle = null;
    viewChartBillboard.setOnClickListener(null);
    viewChartBillboard = null;
    viewChartUk.setOnClickListener(null);
    viewChartUk = null;
    viewChartSpotify.setOnClickListener(null);
    viewChartSpotify = null;
    viewGenrePop.setOnClickListener(null);
    viewGenrePop = null;
    viewGenreRb.setOnClickListener(null);
    viewGenreRb = null;
    viewGenreEdm.setOnClickListener(null);
    viewGenreEdm = null;
    viewGenreCountry.setOnClickListener(null);
    viewGenreCountry = null;
    viewGenreLatin.setOnClickListener(null);
    viewGenreLatin = null;
    viewGenreRock.setOnClickListener(null);
    viewGenreRock = null;
    viewGenreElectronic.setOnClickListener(null);
    viewGenreElectronic = null;
    viewGenreAlternative.setOnClickListener(null);
    viewGenreAlternative = null;
    viewGenreIndie.setOnClickListener(null);
    viewGenreIndie = null;
    viewGenreChristian.setOnClickListener(null);
    viewGenreChristian = null;
    viewGenreMetal.setOnClickListener(null);
    viewGenreMetal = null;
    viewGenreRegionalMexican.setOnClickListener(null);
    viewGenreRegionalMexican = null;
  }
}
