/*
 * Binds the theme colour chooser's views into fourteen fields of ThemeColorChooserActivity. It
 * attaches debounced click handlers for the subscribe button, the reward-video button and the
 * change-background view. The three clickable views are stored separately so unbind can detach
 * their listeners after nulling every bound field. Lookups all run in the constructor against the
 * given source view, and each fails at once if an id is missing or has the wrong type.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class ThemeColorChooserActivity_ViewBinding implements Unbinder {
  private ThemeColorChooserActivity target;

  /**
   * Clickable views kept only for unbind; changeBackgroundView has no matching activity field.
   */
  private View subscribeView;

  private View rewardView;

  private View changeBackgroundView;

  public ThemeColorChooserActivity_ViewBinding(final ThemeColorChooserActivity target,
      View source) {
    this.target = target;

    View view;
    // Both colour lists are bound as RecyclerView, so the layout must use that type at
    // rr_color_list and primary_color_list.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_color_list, "field 'recyclerView'", RecyclerView.class);
    target.mPreviewHeader = Utils.findRequiredViewAsType(source, R.id.iv_preview_header, "field 'mPreviewHeader'", ImageView.class);
    target.mPreviewContent = Utils.findRequiredViewAsType(source, R.id.iv_preview_content, "field 'mPreviewContent'", ImageView.class);
    // Lookups without a type, as here, store a plain View and skip the cast check.
    target.mBottomLayout = Utils.findRequiredView(source, R.id.rl_bottom_area, "field 'mBottomLayout'");
    target.premiumIcon = Utils.findRequiredViewAsType(source, R.id.premium_icon, "field 'premiumIcon'", ImageView.class);
    // The same view is both the subscribeButton field and the trigger for onClickSubscribe.
    view = Utils.findRequiredView(source, R.id.button_subscribe, "field 'subscribeButton' and method 'onClickSubscribe'");
    target.subscribeButton = view;
    subscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubscribe();
      }
    });
    target.purchaseLayout = Utils.findRequiredView(source, R.id.purchase_layout, "field 'purchaseLayout'");
    // The same view is both the rewardButton field and the trigger for onClickWatchRewardVideo.
    view = Utils.findRequiredView(source, R.id.watch_reward_video, "field 'rewardButton' and method 'onClickWatchRewardVideo'");
    target.rewardButton = view;
    rewardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWatchRewardVideo();
      }
    });
    target.themeTypeLayout = Utils.findRequiredView(source, R.id.theme_type_layout, "field 'themeTypeLayout'");
    target.backgroundSettingLayout = Utils.findRequiredView(source, R.id.background_setting_layout, "field 'backgroundSettingLayout'");
    // Only the fields are set for the two seek bars; no listener is attached to them here.
    target.blurSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_blur, "field 'blurSeekBar'", SeekBar.class);
    target.alphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_alpha, "field 'alphaSeekBar'", SeekBar.class);
    target.previewContainer = Utils.findRequiredView(source, R.id.preview_container, "field 'previewContainer'");
    target.primaryColorList = Utils.findRequiredViewAsType(source, R.id.primary_color_list, "field 'primaryColorList'", RecyclerView.class);
    // Bound only for its click handler, so unbind clears its listener but has no field to null.
    view = Utils.findRequiredView(source, R.id.change_background, "method 'onChangeBackgroundClicked'");
    changeBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeBackgroundClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ThemeColorChooserActivity target = this.target;
    // A second call to unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mPreviewHeader = null;
    target.mPreviewContent = null;
    target.mBottomLayout = null;
    target.premiumIcon = null;
    target.subscribeButton = null;
    target.purchaseLayout = null;
    target.rewardButton = null;
    target.themeTypeLayout = null;
    target.backgroundSettingLayout = null;
    target.blurSeekBar = null;
    target.alphaSeekBar = null;
    target.previewContainer = null;
    target.primaryColorList = null;

    // Each listener is removed so the views stop holding the activity through the anonymous click
    // classes.
    subscribeView.setOnClickListener(null);
    subscribeView = null;
    rewardView.setOnClickListener(null);
    rewardView = null;
    changeBackgroundView.setOnClickListener(null);
    changeBackgroundView = null;
  }
}
