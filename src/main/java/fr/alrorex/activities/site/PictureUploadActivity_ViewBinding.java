/*
 * Connects PictureUploadActivity's annotated fields and handlers to its views. The constructor
 * looks each view up by id, assigns it, and attaches listeners that call back into the activity;
 * unbind undoes all of it. The two views that carry listeners are kept in fields so unbind can
 * detach them.
 */
package fr.alrorex.activities.site;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.alrorex.R;

public class PictureUploadActivity_ViewBinding implements Unbinder {
  private PictureUploadActivity target;

  private View view7f090081;

  private View view7f09020a;

  public PictureUploadActivity_ViewBinding(PictureUploadActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PictureUploadActivity_ViewBinding(final PictureUploadActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with an exception naming the field when a view is missing or has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'userNameView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email_view, "field 'emailView'", EditText.class);
    target.imageTextView = Utils.findRequiredViewAsType(source, R.id.image_text_view, "field 'imageTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.comment_view, "field 'commentView' and method 'onEditorAction'");
    target.commentView = Utils.castView(view, R.id.comment_view, "field 'commentView'", TextView.class);
    // The comment view is kept so that unbind can remove its editor listener.
    view7f090081 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onEditorAction(v, actionId, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_button, "method 'onUploadButtonClick'");
    view7f09020a = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    PictureUploadActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.userNameView = null;
    target.emailView = null;
    target.imageTextView = null;
    target.imageView = null;
    target.commentView = null;

    ((TextView) view7f090081).setOnEditorActionListener(null);
    // The listeners are removed so the views no longer reference the activity.
    view7f090081 = null;
    view7f09020a.setOnClickListener(null);
    view7f09020a = null;
  }
}
