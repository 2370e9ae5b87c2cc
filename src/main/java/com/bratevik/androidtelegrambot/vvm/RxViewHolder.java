/*
 * Base view holder that binds its ButterKnife-annotated fields from the given view and exposes
 * that view's context.
 */
package com.bratevik.androidtelegrambot.vvm;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Holds the views of one layout. The bound fields are set before a subclass constructor runs.
 */
public abstract class RxViewHolder {

  private final View itemView;

  protected RxViewHolder(View itemView) {
    this.itemView = itemView;
    ButterKnife.bind(this, itemView);
  }

  public Context getContext() {
    return itemView.getContext();
  }
}
