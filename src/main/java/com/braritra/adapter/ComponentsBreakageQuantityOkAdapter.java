/*
 * Binds ComponentsBreakage rows to components_breakage_quantity_item, where each row shows
 * material fields, a maximum quantity, an editable loss quantity and a selection checkbox. A text
 * watcher trims input as it is typed. The typed quantity is written into the row only when the
 * field loses focus; gaining focus zeroes the row and clears the field, and an empty entry falls
 * back to getMaxMengesum. mCurrentIndex, set by a touch, puts focus back on that row after a
 * rebind, and the checkbox writes its state into the row.
 */
package com.braritra.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ComponentsBreakage;

import java.text.DecimalFormat;
import java.util.List;

public class ComponentsBreakageQuantityOkAdapter extends BaseAdapter {
	/**
	 * The caller's own list; rows are changed in place and set back.
	 */
	private List<ComponentsBreakage> list = null;
	private Context context;

	private LayoutInflater inflater;
	private int mFlag;
	private Holder holder = null;
	
	// 当前焦点的position
	private int mCurrentIndex = -1;

	/**
	 * Row last changed by the quantity focus listener.
	 */
	public ComponentsBreakage bean;

	public ComponentsBreakageQuantityOkAdapter(Context context, List<ComponentsBreakage> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater _LayoutInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = _LayoutInflater.inflate(R.layout.components_breakage_quantity_item, null);
			holder = new Holder();
			holder.idnrkTxt = (TextView) convertView.findViewById(R.id.idnrk);// 物料编号
			holder.meinsTxt = (TextView) convertView.findViewById(R.id.meins);// 单位
			holder.idnrkNameTxt = (TextView) convertView.findViewById(R.id.idnrkName);// 物料名称
			holder.idnrkonlycodeTxt = (TextView) convertView.findViewById(R.id.idnrkonlycode);// 唯一码
			holder.mengesumTxt = (TextView) convertView.findViewById(R.id.mengesum);// 数量
			holder.mengesumOkEdt = (EditText) convertView.findViewById(R.id.mengesumOk);// 报损数量
			holder.llay_mengesumOk = (LinearLayout) convertView.findViewById(R.id.llay_mengesumOk);
			holder.edt_null = (EditText) convertView.findViewById(R.id.edt_null); 
			holder.mouldInfoChecked = (CheckBox) convertView.findViewById(R.id.mouldInfoChecked);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ComponentsBreakage info = list.get(position);
		holder.idnrkTxt.setText(info.getIdnrk());
		holder.meinsTxt.setText(info.getMeins());
		holder.idnrkNameTxt.setText(info.getIdnrkName());
		holder.idnrkonlycodeTxt.setText(info.getIdnrkOnlyCode());
		
		// Tags are set to the current position each bind because the views are recycled across
		// rows.
		holder.mengesumOkEdt.setTag(position);
		holder.mouldInfoChecked.setTag(position);
		holder.mengesumOkEdt.setOnTouchListener(new OnEditTextTouched(position));
		holder.mengesumOkEdt.setOnFocusChangeListener(new QuantityEditTextListener(position, holder.mengesumOkEdt));
		final EditText quantityEdt = holder.mengesumOkEdt;
		// Drops the watcher from this view's previous bind so only one watcher runs per EditText.
		if (holder.quantityWatcher != null) {
			quantityEdt.removeTextChangedListener(holder.quantityWatcher);
		}
		holder.quantityWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Each setText below runs the watcher again with the new text, which then passes
				// the checks and stops.
				if (!quantityEdt.getText().toString().equals("") && s.toString() != null) {
					if (s.toString().length() != 0) {
						// 最多保留三位小数
						 if(s.toString().contains(".")){
							 // Keeps at most three decimals, e.g. "1.23456": the dot is at 1,
							 // 7-1-1=5>3, so the text becomes subSequence(0,5) = "1.234".
							 if(s.length()-1-s.toString().indexOf(".")> 3){
							  s = s.toString().subSequence(0,s.toString().indexOf(".") + 4);
							  quantityEdt.setText(s);
							  quantityEdt.setSelection(s.length());
							  }
							 }
						         
						         // 以小数点开头时补0
						         if (s.toString().trim().substring(0).equals(".")) 
						         { 
						             // A lone "." becomes "0.".
						             s = "0" + s; 
						             quantityEdt.setText(s); 
						             quantityEdt.setSelection(s.length()); 							
						         } 
						           
						         // 如果开头是0的话，第二个字符必须是.
						         if (s.toString().startsWith("0") 
						                 && s.toString().trim().length() > 1) 
						         { 
						             // A leading zero must be followed by ".", so "05" is cut back
						             // to "0".
						             if (!s.toString().substring(1, 2).equals(".")) { 
						            	 quantityEdt.setText(s.subSequence(0, 1)); 
						            	 quantityEdt.setSelection(1); 
						                 return; 
						             } 
						         } 
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		quantityEdt.addTextChangedListener(holder.quantityWatcher);
		
		// Always three decimals, e.g. 2.5 shows as "2.500".
		DecimalFormat df = new DecimalFormat("0.000");
		holder.mengesumTxt.setText(df.format(info.getMaxMengesum()));
		// A NaN quantity prints as "NaN", so this hides the quantity field for that row.
		if (!"NaN".equals(list.get(position).getMengesum() + "")) {
			holder.llay_mengesumOk.setVisibility(View.VISIBLE);
			double mengesum = list.get(position).getMengesum();
			String mengesumstr = df.format(mengesum);
			holder.mengesumOkEdt.setText(mengesumstr);
			// 显示光标
			if (mCurrentIndex != -1 && mCurrentIndex == position) {
				holder.mengesumOkEdt.requestFocus();
				holder.mengesumOkEdt.setSelection(holder.mengesumOkEdt.getText().length());
			}
		} else {
			holder.llay_mengesumOk.setVisibility(View.GONE);
		}
		
		
		// The new listener is attached before setChecked, so restoring the checkbox state writes
		// to this row and not to the row the view showed before.
		holder.mouldInfoChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonV, boolean isChecked) {
				info.setSelected(isChecked);
				list.set(position, info);
			}
		});
		holder.mouldInfoChecked.setChecked(info.isSelected());
		
		holder.mengesumOkEdt.setOnEditorActionListener(new  TextView.OnEditorActionListener () { 
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				// Moving focus to edt_null makes the quantity field lose focus, which commits the
				// value through QuantityEditTextListener before the keyboard is hidden; true is
				// returned for every action, so all of them are consumed.
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE  ) {
						holder.edt_null.setFocusable(true);
						holder.edt_null.setFocusableInTouchMode(true);
						holder.edt_null.requestFocus();
						InputMethodManager imm = (InputMethodManager) holder.mengesumOkEdt.getContext()
						        .getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.mengesumOkEdt.getWindowToken(), 0);
				
			    }
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Records the touched row on finger lift; returning false keeps the EditText's normal touch
	 * handling.
	 */
	private class OnEditTextTouched implements View.OnTouchListener {
        private int position;

        public OnEditTextTouched(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            	mCurrentIndex = this.position;
            }
            return false;
        }
    }

	private class Holder {
		private TextView idnrkTxt;
		private TextView meinsTxt;
		private TextView idnrkNameTxt;
		private TextView idnrkonlycodeTxt;
		private TextView mengesumTxt;
		private EditText mengesumOkEdt;
		private LinearLayout llay_mengesumOk;
		private EditText edt_null;
		private CheckBox mouldInfoChecked;
		private TextWatcher quantityWatcher;
	}

	/**
	 * 报损数量
	 */
	private class QuantityEditTextListener implements View.OnFocusChangeListener {
		private int position;
		private EditText edtQuantity;

		public QuantityEditTextListener(int position, EditText edtQuantity) {
			this.position = position;
			this.edtQuantity = edtQuantity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss, empty input falls back to the maximum, shown unformatted (10 shows as
			// "10.0"); otherwise the text is parsed and shown with three decimals ("2.5" becomes
			// "2.500").
			if (!hasFocus) {
				// 获取输入框中的值
				String str = edtQuantity.getText().toString();
				if (list.size() > 0) {
					bean = list.get(position);
					String tempstr = "";
					double quantity;
					if (TextUtils.isEmpty(str)){
						tempstr = bean.getMaxMengesum()+"";
						quantity = bean.getMaxMengesum();
					} else{
						quantity = Double.parseDouble(str);
						 DecimalFormat df = new DecimalFormat("0.000");
						 tempstr = df.format(quantity);
					}
					bean.setMengesum(quantity);
					edtQuantity.setText(tempstr);
					list.set(position, bean);
				}
			} else {
				// On focus gain the row's quantity is zeroed and the field cleared, so the user
				// always types a fresh value.
				edtQuantity.requestFocus();
				bean = list.get(position);
				bean.setMengesum(0);
				edtQuantity.setText("");
				list.set(position, bean);
			}
		}
	}
	
	
}
