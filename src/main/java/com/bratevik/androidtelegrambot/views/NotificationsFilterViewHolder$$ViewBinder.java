/*
 * Fills the six view fields of a NotificationsFilterViewHolder from a source view by resource id,
 * and returns an unbinder that clears them again. bind creates the unbinder first, then looks up
 * and casts each view in turn; the InnerUnbinder holds the target until unbind nulls the same six
 * fields.
 */
package com.bratevik.androidtelegrambot.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.bratevik.androidtelegrambot.R;

public class NotificationsFilterViewHolder$$ViewBinder<T extends NotificationsFilterViewHolder>
      implements ViewBinder<T> {


  @Override
  public Unbinder bind(Finder finder,
      T target, Object source) {
    // createUnbinder is protected and can be overridden to supply a different InnerUnbinder
    // subclass.
    Unbinder unbinder = createUnbinder(target);
    // Each lookup is required: the id is resolved against source, the quoted field name labels any
    // failure, and castView converts the view to the field's declared type.
    target.list = finder.castView(finder.findRequiredView(source, R.id.list, "field 'list'"), R.id.list, "field 'list'");
    target.backButton = finder.castView(finder.findRequiredView(source, R.id.button_back, "field 'backButton'"), R.id.button_back, "field 'backButton'");
    target.clearButton = finder.castView(finder.findRequiredView(source, R.id.button_clear, "field 'clearButton'"), R.id.button_clear, "field 'clearButton'");
    target.addInclusionButton = finder.castView(finder.findRequiredView(source, R.id.button_add_positive, "field 'addInclusionButton'"), R.id.button_add_positive, "field 'addInclusionButton'");
    target.addExceptionButton = finder.castView(finder.findRequiredView(source, R.id.button_add_negative, "field 'addExceptionButton'"), R.id.button_add_negative, "field 'addExceptionButton'");
    target.delaySpinner = finder.castView(finder.findRequiredView(source, R.id.spinner_delay, "field 'delaySpinner'"), R.id.spinner_delay, "field 'delaySpinner'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NotificationsFilterViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once; a second call finds target already cleared and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields that bind sets, so this list must stay in step with bind.
     */
    protected void unbind(T target) {
      target.list = null;
      target.backButton = null;
      target.clearButton = null;
      target.addInclusionButton = null;
      target.addExceptionButton = null;
      target.delaySpinner = null;
    }
  }
}
