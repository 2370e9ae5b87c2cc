/*
 * Shows and edits the notification filter list and the notification delay inside a dialog. The
 * view holder sets up the RecyclerView and a delay spinner labelled from a fixed table of
 * millisecond delays. The nested ViewBinder connects those widgets to a
 * NotificationsFilterViewModel: button clicks, spinner selections and row clicks are subscribed in
 * onBind and handled on the main thread, while each filter list the model emits is pushed into the
 * adapter. Adding or editing a filter goes through an input dialog that reports the filter back
 * only when OK is pressed.
 */
package com.bratevik.androidtelegrambot.views;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.BindView;

import com.bratevik.androidtelegrambot.R;
import com.bratevik.androidtelegrambot.models.NotificationFilter;
import com.bratevik.androidtelegrambot.utils.ErrorUtils;
import com.bratevik.androidtelegrambot.viewmodels.NotificationsFilterViewModel;
import com.bratevik.androidtelegrambot.views.adapters.NotificationsFiltersAdapter;
import com.bratevik.androidtelegrambot.views.dialogs.CustomDialog;
import com.bratevik.androidtelegrambot.vvm.RxViewBinder;
import com.bratevik.androidtelegrambot.vvm.RxViewHolder;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class NotificationsFilterViewHolder extends RxViewHolder {

  /**
   * Field initializers run after super(itemView) returns, so getContext is already usable here.
   */
  private NotificationsFiltersAdapter adapter = new NotificationsFiltersAdapter(getContext());
  @BindView(R.id.list) RecyclerView list;
  @BindView(R.id.button_back) ImageButton backButton;
  @BindView(R.id.button_clear) Button clearButton;
  @BindView(R.id.button_add_positive) Button addInclusionButton;
  @BindView(R.id.button_add_negative) Button addExceptionButton;
  @BindView(R.id.spinner_delay) Spinner delaySpinner;

  /**
   * Delays in milliseconds; the spinner position is used directly as an index into this array, so
   * labels and values must keep the same order.
   */
  private  long[] delayValues = new long[]{0, 1000,2000,3000,4000,5000,6000,7000,8000,9000,10000,30000,60000};

  /**
   * The constructor uses the bound view fields right away, so they must already be filled when
   * super returns.
   */
  public NotificationsFilterViewHolder(View itemView) {
    super(itemView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    list.setLayoutManager(layoutManager);
    list.setAdapter(adapter);

    List<String> items = new ArrayList<>();
    String secondsPostfix = getContext().getString(R.string.seconds_short);
    for(long delay : delayValues){
      // Integer division gives whole seconds, e.g. 30000 becomes "30 " plus the short seconds
      // suffix; any value below 1000 would show as 0.
      items.add((delay / 1000)+ " " + secondsPostfix);
    }

    ArrayAdapter<String> delayAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, items);
    delayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    delaySpinner.setAdapter(delayAdapter);
  }

  /**
   * Replaces the adapter's list and redraws every row, since no finer change notification is sent.
   */
  private void populate(List<NotificationFilter> filters){
    adapter.setFilters(filters);
    adapter.notifyDataSetChanged();
  }

  /**
   * Linear search for an exact match: 30000 selects index 11. A delay missing from the table
   * leaves the spinner where it is. Skipping setSelection when the index already matches avoids
   * re-selecting the same position.
   */
  private void selectDelay(long delay){
    for(int index = 0 ; index < delayValues.length ; index ++){
      if(delayValues[index] == delay){
        if(delaySpinner.getSelectedItemPosition() != index){
          delaySpinner.setSelection(index);
        }
        break;
      }
    }
  }

  public static class ViewBinder extends RxViewBinder<NotificationsFilterViewHolder, NotificationsFilterViewModel> {

    private static final String TAG = "NotificationsFilterViewHolder$ViewBinder";
    private final CustomDialog dialog;

    public ViewBinder(CustomDialog dialog,  NotificationsFilterViewHolder viewHolder,
                      NotificationsFilterViewModel viewModel) {
      super(viewHolder, viewModel);
      this.dialog = dialog;
      // Syncs the spinner with the delay the view model already holds.
      viewHolder.selectDelay(viewModel.getDelay());
    }

    private void onAddExceptionClick(){
      // A new filter starts with empty text and regex off; it reaches addFilter only if the dialog
      // is confirmed.
      NotificationFilter filter = new NotificationFilter("", NotificationFilter.Type.Exception, false);
      openInputDialog(filter, viewModel::addFilter);
    }

    private void onAddInclusionClick(){
      NotificationFilter filter = new NotificationFilter("", NotificationFilter.Type.Inclusion, false);
      openInputDialog(filter, viewModel::addFilter);
    }

    private void onBackClick(){
      dialog.dismissAllowingStateLoss();
    }

    private void onClearClick(){
      viewModel.clearFilters();
    }

    private void onItemClick(int index){
      // The popup is anchored to the clicked row's view, looked up by adapter position.
      PopupMenu popupMenu = new PopupMenu(viewHolder.getContext(), viewHolder.list.getLayoutManager().findViewByPosition(index));
      popupMenu.getMenu().add(0, 0, 0, viewHolder.getContext().getString(R.string.text_edit));
      popupMenu.getMenu().add(0 ,1 ,1 , viewHolder.getContext().getString(R.string.delete));
      popupMenu.setOnMenuItemClickListener(menuItem -> {
        // Items are told apart by their order value (0 = edit, 1 = delete), not by item id.
        switch (menuItem.getOrder()) {
          case 0:
            // The existing filter object from the model's list is passed in and changed in place
            // on OK, then handed to editFilter with the same index.
            openInputDialog(viewModel.getFilters().get(index), filter -> viewModel.editFilter(index, filter));
            break;
          case 1:
            viewModel.deleteFilter(index);
            break;
        }
        return true;
      });
      popupMenu.show();
    }

    @Override
    protected void onBind(CompositeSubscription composite) {
      composite.add(
              RxView.clicks(viewHolder.backButton).observeOn(AndroidSchedulers.mainThread())
              .subscribe(o -> onBackClick(), ErrorUtils.onError()));

      composite.add(
              RxView.clicks(viewHolder.addInclusionButton).observeOn(AndroidSchedulers.mainThread())
                      .subscribe(o -> onAddInclusionClick(), ErrorUtils.onError()));

      composite.add(
              RxView.clicks(viewHolder.addExceptionButton).observeOn(AndroidSchedulers.mainThread())
                      .subscribe(o -> onAddExceptionClick(), ErrorUtils.onError()));

      composite.add(
              RxView.clicks(viewHolder.clearButton).observeOn(AndroidSchedulers.mainThread())
                      .subscribe(o -> onClearClick(), ErrorUtils.onError()));

      // The spinner position is converted back to milliseconds through delayValues before being
      // stored in the view model.
      composite.add(
              RxAdapterView.itemSelections(viewHolder.delaySpinner).observeOn(
                      AndroidSchedulers.mainThread())
                      .subscribe(position ->
                                      viewModel.setDelay(viewHolder.delayValues[position])
                              , ErrorUtils.onError()));

      composite.add(viewHolder.adapter.getOnItemClickObservable().observeOn(
              AndroidSchedulers.mainThread())
              .subscribe(this::onItemClick, ErrorUtils.onError()));

      // Every emitted filter list replaces the adapter contents on the main thread.
      composite.add(viewModel.getFiltersObservable().observeOn(AndroidSchedulers.mainThread())
              .subscribe(viewHolder::populate, ErrorUtils.onError()));
    }

    /**
     * filter is changed and passed to onOk only when OK is pressed. Cancel leaves it untouched.
     */
    public void openInputDialog(NotificationFilter filter, Action1<NotificationFilter> onOk) {
      // The dialog view is inflated without a parent because AlertDialog attaches it through
      // setView.
      AlertDialog.Builder builder = new AlertDialog.Builder(viewHolder.getContext());
      builder.setTitle(R.string.title_notification_filter);
      View view = LayoutInflater.from(viewHolder.getContext()).inflate(R.layout.dialog_notification_filter, null);
      EditText editText = view.findViewById(R.id.text);
      CheckBox regex = view.findViewById(R.id.regex);
      // The fields are prefilled from the filter, so editing shows the current text and regex
      // flag.
      editText.setText(filter.getText());
      regex.setChecked(filter.getRegex());
      builder.setView(view);
      builder.setPositiveButton(viewHolder.getContext().getText(R.string.ok), (dialog, which) -> {
        filter.setText(editText.getText().toString());
        filter.setRegex(regex.isChecked());
        onOk.call(filter);
      });
      // Cancel only closes the dialog, so onOk is never called and the filter is not changed.
      builder.setNegativeButton(viewHolder.getContext().getText(R.string.cancel), (dialog, which) -> dialog.cancel());
      builder.show();
    }

  }
}
