/*
 * RecyclerView adapter that shows notification filters with the platform's two-line list item,
 * text on top and type below. Clicks are not handled here: each row pushes its position into a
 * PublishSubject that callers subscribe to through getOnItemClickObservable. setFilters keeps the
 * given list itself, not a copy, and the adapter reads the size and each row from it.
 */
package com.bratevik.androidtelegrambot.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratevik.androidtelegrambot.R;
import com.bratevik.androidtelegrambot.models.NotificationFilter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * One row per filter with its text and type; a click on a row emits its position.
 */
public class NotificationsFiltersAdapter extends RecyclerView.Adapter<NotificationsFiltersAdapter.Holder> {

  private final Context context;
  /**
   * A PublishSubject gives subscribers only the clicks made after they subscribe.
   */
  private final PublishSubject<Integer> itemClicks = PublishSubject.create();
  private List<NotificationFilter> filters = new ArrayList<>();

  public NotificationsFiltersAdapter(Context context) {
    this.context = context;
  }

  public void setFilters(List<NotificationFilter> filters) {
    this.filters = filters;
  }

  public Observable<Integer> getOnItemClickObservable() {
    return itemClicks;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    NotificationFilter filter = filters.get(position);
    holder.text.setText(filter.getText());
    holder.type.setText(filter.getType() == NotificationFilter.Type.Inclusion
            ? R.string.notification_filter_inclusion : R.string.notification_filter_exception);
    // The position is read at click time, not at bind time, so it stays right after rows move.
    holder.itemView.setOnClickListener(v -> itemClicks.onNext(holder.getAdapterPosition()));
  }

  @Override
  public int getItemCount() {
    return filters.size();
  }

  static class Holder extends RecyclerView.ViewHolder {
    final TextView text;
    final TextView type;

    Holder(View itemView) {
      super(itemView);
      // text1 and text2 are the ids inside simple_list_item_2.
      text = itemView.findViewById(android.R.id.text1);
      type = itemView.findViewById(android.R.id.text2);
    }
  }
}
