/*
 * Applies one user choice to the shared combo option context and reconciles the other options with
 * the device's reply. `setOptionContext` swaps the chosen item into the context and keeps the item
 * it displaced. `doInBackground` then sends all four current selections to the device and compares
 * each returned option item with the context. It updates and reports the ones that differ; on
 * failure it puts the displaced item back. `setOptionContext` and `setSystemSettings` must be
 * called before `start`, since the background step reads `optionContext`, `changableParams`,
 * `replacedItem` and `systemSettings`.
 */
package com.epson.sd.ecombocomponent;

import android.util.Log;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.sd.eremoteoperation.ERemoteCombo;
import com.epson.sd.eremoteoperation.ERemoteOperation;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteComboSetOptionTask extends JavaConcurrent<Void, Void, RemoteComboSetOptionTask.Result> implements EComboComponent.ITask {
	ERemoteCombo operation = new ERemoteCombo();

	EComboComponent.IComboSystemSettings systemSettings;

	class Result {
		EComboOptionItem selectedItem;
		EComboComponent.IComboOptionListener.ComboOptionChangedError error;
		ArrayList<EComboOptionItem> changedItems;
	}

	/**
	 * Filled in `setOptionContext`; `doInBackground` walks it to rebuild and compare each option
	 * item.
	 */
	ArrayList<ERemoteOperation.ERemoteParam> changableParams;

	/**
	 * `replacedItem` is the item the context held before the user's choice and is used to roll
	 * back on failure.
	 */
	EComboOptionItem selectedItem, replacedItem;
	EComboComponent.IComboOptionListener optionChangedListener;
	EComboOptionContext optionContext;
	String clientID;
	HashMap<EComboOptionItem.EComboOptionItemChoice, Integer> xscaleMap;
	HashMap<Integer, EComboOptionItem.EComboOptionItemChoice> comboScaleMap;

	/**
	 * Inverts a choice-to-number map into number-to-choice; for example {A→100, B→200} becomes
	 * {100→A, 200→B}. If two choices share a number, only one of them survives, depending on
	 * HashMap iteration order.
	 */
	static HashMap<Integer, EComboOptionItem.EComboOptionItemChoice> getComboMagnificationMap(HashMap<EComboOptionItem.EComboOptionItemChoice, Integer> option) {
		HashMap<Integer, EComboOptionItem.EComboOptionItemChoice> result = new HashMap<Integer, EComboOptionItem.EComboOptionItemChoice>();
		for (EComboOptionItem.EComboOptionItemChoice item : option.keySet()) {
			result.put(option.get(item), item);
		}
		return result;
	}

	public RemoteComboSetOptionTask(EComboOptionItem selected, EComboComponent.IComboOptionListener listener) {
		selectedItem = selected;
		optionChangedListener = listener;
	}

	public EComboComponent.IComboCancelRequest start() {
		super.executeJobSingle();
		return null;
	}

	@Override
	public void setSystemSettings(EComboComponent.IComboSystemSettings settings) {
		systemSettings = settings;
	}

	@Override
	public void setRequestConnectionTimeout(int timeout) {
		operation.setRequestConnectionTimeout(timeout);
	}

    @Override
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    @Override
	public void setOptionContext(EComboOptionContext optionContext) {
		this.optionContext = optionContext;
		// A new item built from `selectedItem` goes into the context; the item `replace` hands
		// back is kept as `replacedItem` so a failed request can restore it.
		replacedItem = optionContext.replace(new EComboOptionItem(selectedItem));

		changableParams = new ArrayList<ERemoteOperation.ERemoteParam>();
		changableParams.add(ERemoteOperation.ERemoteParam.print_media_size);
		changableParams.add(ERemoteOperation.ERemoteParam.print_media_type);
		changableParams.add(ERemoteOperation.ERemoteParam.layout);
		changableParams.add(ERemoteOperation.ERemoteParam.frame);
	}

	@Override
	protected Result doInBackground(Void... params) {
		Log.i("RemoteComboSetOptionTask", "@@@@@@ doInBackground @@@@@@@@@");
		operation.setHostIP(systemSettings.getPrinterIPAddress());

		// Each getter reads the context's current selection, which already includes the user's new
		// choice from `setOptionContext`.
		ERemoteCombo.ERemoteComboOptionsResult optionsResult = operation.getOptions(new ERemoteCombo.IRemoteComboOptionsParameter() {
			public String client_id() { return clientID; }

			public ERemoteOperation.ERemoteParam print_media_size() {
				EComboOptionItem optionItem = optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintMediaSize);
				Log.i("print_media_size", optionItem.getSelectedChoice().param.name());
				return optionItem.getSelectedChoice().param;
			}

			public ERemoteOperation.ERemoteParam print_media_type() {
				EComboOptionItem optionItem = optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintMediaType);
				Log.i("print_media_type", optionItem.getSelectedChoice().param.name());
				return optionItem.getSelectedChoice().param;
			}

			public ERemoteOperation.ERemoteParam layout() {

				EComboOptionItem optionItem = optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintLayoutType);

				Log.i("layout", optionItem.getSelectedChoice().param.name());
				return optionItem.getSelectedChoice().param;
			}

			public ERemoteOperation.ERemoteParam frame() {

				EComboOptionItem optionItem = optionContext.getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey.PrintFrameType);
				Log.i("frame", optionItem.getSelectedChoice().param.name());
				return optionItem.getSelectedChoice().param;
			}

			public ArrayList<ERemoteOperation.ERemoteParam> fixed_parameters() {

				ArrayList<ERemoteOperation.ERemoteParam> fixedParams = new ArrayList<ERemoteOperation.ERemoteParam>();
				return fixedParams;
			}

			public ArrayList<ERemoteOperation.ERemoteParam> preferred_parameters() {

				ArrayList<ERemoteOperation.ERemoteParam> preferredParams = new ArrayList<ERemoteOperation.ERemoteParam>();
				Log.e("preferred_parameters", "@@@@@@@@@@@@@@@@@@@@");

				preferredParams.add(ERemoteOperation.ERemoteParam.print_media_size);

				preferredParams.add(ERemoteOperation.ERemoteParam.print_media_type);

				preferredParams.add(ERemoteOperation.ERemoteParam.layout);

				preferredParams.add(ERemoteOperation.ERemoteParam.frame);

				return preferredParams;
			}

			// Left empty here, unlike the initial fetch, which orders media size, media type,
			// frame, layout.
			public ArrayList<ERemoteOperation.ERemoteParam> priority_order() {

				ArrayList<ERemoteOperation.ERemoteParam> priorityOrder = new ArrayList<ERemoteOperation.ERemoteParam>();

				Log.e("priority_order", "@@@@@@@@@@@@@@@@@@@@");
				return priorityOrder;
			}

			public boolean default_as_fixed() {

				return true;
			}
		});

		Result result = new Result();
		// The chosen item is reported back on success; on failure it is overwritten below by the
		// restored item.
		result.selectedItem = selectedItem;

		if (optionsResult.success()) {
			optionContext.setComboOptionsResult(optionsResult);
			result.changedItems = new ArrayList<EComboOptionItem>();
			// Each parameter is rebuilt from the reply; only items the context reports as changed
			// are replaced and listed. For example, a new media size may change only the media
			// type, giving a list of one item.
			for (ERemoteOperation.ERemoteParam eRemoteParamKind : changableParams) {
				EComboOptionItem optionItem = EComboOptionItem.createOptionItem(eRemoteParamKind, optionsResult);
				if (optionContext.isChanged(optionItem)) {
					result.changedItems.add(optionItem);
					optionContext.replace(optionItem);
				}
			}

			// Null rather than an empty list tells the listener that nothing else changed.
			if (result.changedItems.size() == 0) result.changedItems = null;

		} else {
			if (optionsResult.isNull(ERemoteOperation.ERemoteParam.success)) {
				result.error = EComboComponent.IComboOptionListener.ComboOptionChangedError.ErrorCommunication;
			} else {
				result.error = EComboComponent.IComboOptionListener.ComboOptionChangedError.Error;
			}
			// Rolls back: the context gets its previous item again, and the listener is given a
			// new item built from it as the current selection.
			result.selectedItem = new EComboOptionItem(replacedItem);
			optionContext.replace(replacedItem);
        }
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		// Delivers the selection, the changed items (or null) and the error (null on success) on
		// the completion callback.
		optionChangedListener.onComboOptionChanged(result.selectedItem, result.changedItems, result.error);
	}
}
