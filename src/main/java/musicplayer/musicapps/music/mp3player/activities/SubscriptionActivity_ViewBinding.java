/*
 * Binds the subscription screen's views into SubscriptionActivity's fields and its four clickable
 * views to the close, subscribe, premium and policy-detail handlers. Each clickable view is stored
 * in its own field. unbind nulls the activity's five view fields, then detaches those four
 * listeners and drops the stored references.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  /**
   * These four references exist only so unbind can remove the click listeners; the subscription
   * detail view has no activity field.
   */
  private View closeView;

  private View subscribeView;

  private View premiumView;

  private View subscriptionDetailView;

  public SubscriptionActivity_ViewBinding(final SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'closeButton' and method 'onCloseClick'");
    target.closeButton = Utils.castView(view, R.id.btn_close, "field 'closeButton'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    // The subscribe button is kept as a plain View, so no cast check is made.
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'subscribeButton' and method 'onSubscribeClicked'");
    target.subscribeButton = view;
    subscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked();
      }
    });
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", TableLayout.class);
    target.subscriptionTextView = Utils.findRequiredViewAsType(source, R.id.subscription_price, "field 'subscriptionTextView'", TextView.class);
    // The premium price label is also the premium purchase button: one view serves as field and
    // click target.
    view = Utils.findRequiredView(source, R.id.btn_premium, "field 'premiumTextView' and method 'onPremiumClicked'");
    target.premiumTextView = Utils.castView(view, R.id.btn_premium, "field 'premiumTextView'", TextView.class);
    premiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPremiumClicked();
      }
    });
    // Only the click handler is bound here; the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.subscription_detail, "method 'onSubscriptionDetailClicked'");
    subscriptionDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscriptionDetailClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.subscribeButton = null;
    target.contentLayout = null;
    target.subscriptionTextView = null;
    target.premiumTextView = null;

    // Removing each listener drops the anonymous class's reference to the activity.
    closeView.setOnClickListener(null);
    closeView = null;
    subscribeView.setOnClickListener(null);
    subscribeView = null;
    premiumView.setOnClickListener(null);
    premiumView = null;
    subscriptionDetailView.setOnClickListener(null);
    subscriptionDetailView = null;
  }
}
