/*
 * Base for binders that tie a view holder to a view model through Rx 1 subscriptions gathered in
 * one composite.
 */
package com.bratevik.androidtelegrambot.vvm;

import rx.subscriptions.CompositeSubscription;

/**
 * Joins a view holder to its view model while bound: onBind's subscriptions last until unbind.
 */
public abstract class RxViewBinder<H extends RxViewHolder, VM> {

  protected final H viewHolder;
  protected final VM viewModel;
  private CompositeSubscription composite;

  public RxViewBinder(H viewHolder, VM viewModel) {
    this.viewHolder = viewHolder;
    this.viewModel = viewModel;
  }

  public void bind() {
    // Drops any earlier subscriptions first, so calling bind twice never leaves two sets running.
    unbind();
    composite = new CompositeSubscription();
    onBind(composite);
  }

  public void unbind() {
    if (composite != null) {
      composite.unsubscribe();
      // Nulled so that a second unbind does nothing.
      composite = null;
    }
  }

  protected abstract void onBind(CompositeSubscription composite);
}
