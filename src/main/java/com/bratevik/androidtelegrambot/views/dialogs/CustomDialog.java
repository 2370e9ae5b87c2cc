/*
 * A dialog fragment that inflates the filter layout and ties it to a new view model through a view
 * binder. Subscriptions live only between onStart and onStop, so nothing updates while the dialog
 * is hidden, and a restart binds again.
 */
package com.bratevik.androidtelegrambot.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.bratevik.androidtelegrambot.R;
import com.bratevik.androidtelegrambot.viewmodels.NotificationsFilterViewModel;
import com.bratevik.androidtelegrambot.views.NotificationsFilterViewHolder;

/**
 * The notification filter dialog: its views are bound to the view model while it is shown.
 */
public class CustomDialog extends DialogFragment {

  private NotificationsFilterViewHolder.ViewBinder binder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_notifications_filter, container, false);
    binder = new NotificationsFilterViewHolder.ViewBinder(this, new NotificationsFilterViewHolder(view),
            new NotificationsFilterViewModel());
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    binder.bind();
  }

  @Override
  public void onStop() {
    binder.unbind();
    super.onStop();
  }
}
