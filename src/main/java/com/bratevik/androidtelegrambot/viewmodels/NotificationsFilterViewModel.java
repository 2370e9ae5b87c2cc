/*
 * Keeps the notification filters and the delay in storage and publishes the filter list to
 * observers. Every change copies the current list, edits the copy, writes it and then emits it.
 * Subscribers thus always get the stored list, and a list already emitted is never changed. The
 * delay is read from storage on each call, not held.
 */
package com.bratevik.androidtelegrambot.viewmodels;

import com.bradavik.android.data.repository.base.PaperStorage;
import com.bratevik.androidtelegrambot.models.NotificationFilter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The notification filters and the delay, kept in storage.
 */
public class NotificationsFilterViewModel {

  private static final String FILTERS = "filters";
  private static final String DELAY = "delay";

  private final PaperStorage storage = new PaperStorage("notifications_filter");
  private final BehaviorSubject<List<NotificationFilter>> filters;

  public NotificationsFilterViewModel() {
    List<NotificationFilter> saved = storage.read(FILTERS);
    // If nothing is stored yet, it starts with an empty list; a BehaviorSubject hands the latest
    // list to each new subscriber.
    filters = BehaviorSubject.create(saved == null ? new ArrayList<>() : saved);
  }

  public List<NotificationFilter> getFilters() {
    return filters.getValue();
  }

  public Observable<List<NotificationFilter>> getFiltersObservable() {
    return filters;
  }

  public void addFilter(NotificationFilter filter) {
    List<NotificationFilter> list = new ArrayList<>(getFilters());
    list.add(filter);
    save(list);
  }

  public void editFilter(int index, NotificationFilter filter) {
    List<NotificationFilter> list = new ArrayList<>(getFilters());
    // An index outside the list throws IndexOutOfBoundsException and nothing is saved.
    list.set(index, filter);
    save(list);
  }

  public void deleteFilter(int index) {
    List<NotificationFilter> list = new ArrayList<>(getFilters());
    // remove(int) removes by position, since index is a primitive int.
    list.remove(index);
    save(list);
  }

  public void clearFilters() {
    save(new ArrayList<>());
  }

  public long getDelay() {
    Long delay = storage.read(DELAY);
    // Zero when no delay has been saved.
    return delay == null ? 0 : delay;
  }

  public void setDelay(long delay) {
    storage.write(DELAY, delay);
  }

  private void save(List<NotificationFilter> list) {
    storage.write(FILTERS, list);
    filters.onNext(list);
  }
}
