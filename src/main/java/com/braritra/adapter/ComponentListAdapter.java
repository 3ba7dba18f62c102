/*
 * Binds a list of ProductDefectInfo rows to a row layout that has read-only detail fields, a
 * handling-mode spinner, a new-code text field and a reason spinner. getView fills a recycled
 * Holder for each row and attaches listeners that write selections and typed codes back into that
 * row's ProductDefectInfo, so the list keeps the editing state across scrolling and rebinding.
 * DefectFlagName picks the handling options: "次品" gives a three-entry set that hides the new-code
 * field, and any other value gives a two-entry set that shows it. The reason spinner is filled
 * from listReason or from an empty list, depending on the row's content name. mCurrentIndex, set
 * when a field is touched, puts focus back on that row's field after a rebind.
 */
package com.braritra.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.activity.R;
import com.braritra.model.ProductClassifyInfo;
import com.braritra.model.ProductDefectInfo;

import java.util.ArrayList;
import java.util.List;

public class ComponentListAdapter extends BaseAdapter {
    /**
     * The same list instance the caller passed in, so set calls below also change the caller's
     * list.
     */
    private List<ProductDefectInfo> dataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Layout id inflated for each row that has no recycled view.
     */
    private Integer resource;
    /**
     * Chooses the option set and the mode-to-flag mapping for every row, because it is fixed per
     * adapter rather than per row.
     */
    private String DefectFlagName = "";

    /**
     * Reassigned on each getView call, so it points at whichever row was bound last; the listeners
     * capture rowHolder instead.
     */
    private Holder holder = null;
    /**
     * Row last written by the new-code focus-loss handler.
     */
    public ProductDefectInfo bean;

    // 当前焦点的position
    private int mCurrentIndex = -1;

    /**
     * Replaced in the constructor by the caller's reason list, so the initial empty list is
     * dropped.
     */
    private List<ProductClassifyInfo> listReason = new ArrayList<ProductClassifyInfo>();
    /**
     * Stays empty; the reason spinner gets it while no handling mode is set.
     */
    private List<ProductClassifyInfo> listReason_null = new ArrayList<ProductClassifyInfo>();
    /**
     * Points at either listReason or listReason_null, chosen again on every getView.
     */
    private List<ProductClassifyInfo> listReason_centent = new ArrayList<ProductClassifyInfo>();

    /**
     * Rebuilt on each getView, so it holds only the options of the row bound last.
     */
    public ArrayAdapter<String> adapter = null;
    /**
     * 组件适配器
     *
     * @param context
     * @param text
     * @param resource
     * @param DefectFlagName
     * @param listReason
     */
    public ComponentListAdapter(Context context, List<ProductDefectInfo> text, int resource, String DefectFlagName, List<ProductClassifyInfo> listReason) {
        this.dataList = text;
        this.resource = resource;
        this.context = context;
        this.DefectFlagName = DefectFlagName;
        this.listReason = listReason;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater _LayoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = _LayoutInflater.inflate(resource, null);
            // Views are looked up only when a new row is inflated; the tag lets recycled rows
            // reuse the lookups.
            holder = new Holder();
            holder.tv_idnrk = (TextView) convertView.findViewById(R.id.tv_idnrk);
            holder.tv_IDNRKONLYCODE = (TextView) convertView.findViewById(R.id.tv_IDNRKONLYCODE);
            holder.tv_menge = (TextView) convertView.findViewById(R.id.tv_menge);
            holder.tv_MATNR = (TextView) convertView.findViewById(R.id.tv_MATNR);
            holder.tv_meins = (TextView) convertView.findViewById(R.id.tv_meins);
            holder.tv_DetailName = (TextView) convertView.findViewById(R.id.tv_DetailName);
            holder.tv_CHARG = (TextView) convertView.findViewById(R.id.tv_CHARG);
            holder.tv_LGORT = (TextView) convertView.findViewById(R.id.tv_LGORT);

            holder.edt_newcode = (EditText) convertView.findViewById(R.id.edt_newcode);
            holder.ll_newcode = (LinearLayout) convertView.findViewById(R.id.ll_newcode);
            holder.contentView = (Spinner) convertView.findViewById(R.id.content);

            holder.sp_reason_for_loss_reporting = (Spinner) convertView.findViewById(R.id.sp_reason_for_loss_reporting);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ProductDefectInfo text = dataList.get(position);
        holder.tv_idnrk.setText(text.getIdnrk());
        // Removes the literal text "null" from the code, e.g. "null" shows as empty; the getter
        // must not return null here, since replace is called on it.
        holder.tv_IDNRKONLYCODE.setText(text.getIDNRKONLYCODE().replace("null",""));
        holder.tv_menge.setText(text.getMeins());
        holder.tv_MATNR.setText(text.getMATNR());
        holder.tv_meins.setText(text.getMeins());
        holder.tv_DetailName.setText(text.getDetailName());
        holder.tv_CHARG.setText(text.getCHARG());
        holder.tv_LGORT.setText(text.getLGORT());

        holder.edt_newcode.setTag(position);
        // The listeners are replaced on every bind with the current position, so a recycled
        // EditText reports the row it now shows.
        holder.edt_newcode.setOnTouchListener(new OnEditTextTouched(position));
        holder.edt_newcode.setOnFocusChangeListener(new NewCodeEditTextListener(position, holder.edt_newcode));
        // Removes the watcher added by the previous bind of this view before adding a new one, so
        // watchers do not pile up on recycled EditTexts.
        holder.edt_newcode.removeTextChangedListener(holder.newCodeWatcher);
        holder.newCodeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable et) {

            }
        };
        holder.edt_newcode.addTextChangedListener(holder.newCodeWatcher);

        final String[] ss = new String[]{"-","单报损","报损并换新","回收"};
        final String[] mString2 = new String[]{"-","单报损","回收"};
        final String[] mString3 = new String[]{"-","报损并换新"};

        // Stores the option array in the row, so the spinner adapter below and the selection
        // listener index the same array.
        if ("次品".equals(DefectFlagName)) {
            text.setContent(mString2);
        } else {
            text.setContent(mString3);
        }
        // Final copy of the current holder for the listener, since the holder field moves on to
        // other rows.
        final Holder rowHolder = holder;
        // Spinner reports selections after its adapter and selection are set below, so this runs
        // on rebinds as well as on user picks.
        holder.contentView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int position2, long id) {

                ProductDefectInfo text = dataList.get(position);
                Holder holder = rowHolder;
                // position2 indexes the row's content array, so the stored Spinnerid maps straight
                // back to this entry.
                String item = text.getContent()[position2];
                contentViewInfo = item;
                text.setContentName(item);
                text.setSpinnerid(position2);

                // For "次品" the options are "-", "单报损", "回收": index 0 sets both checks to "0",
                // index 1 sets FrmLossCheck to "1", index 2 sets RecoverCheck to "1"; NewCheck
                // stays "0" and any new code is cleared and hidden.
                if ("次品".equals(DefectFlagName)) {
                    holder.ll_newcode.setVisibility(View.GONE);
                    holder.edt_newcode.setText("");
                    text.setNEWIDNRKONLYCODE("");
                    if (position2 == 0) {
                        text.setRecoverCheck("0");
                        text.setFrmLossCheck("0");
                    } else if (position2 == 1) {
                        text.setRecoverCheck("0");
                        text.setFrmLossCheck("1");
                    } else {
                        text.setRecoverCheck("1");
                        text.setFrmLossCheck("0");
                    }
                    text.setNewCheck("0");
                } else {
                    // For any other flag the new-code field is shown and focused; index 0 ("-")
                    // sets NewCheck "0", any other index sets it "1", and both other checks stay
                    // "0".
                    holder.ll_newcode.setVisibility(View.VISIBLE);
                    holder.edt_newcode.requestFocus();
                    holder.edt_newcode.setEnabled(true);
                    holder.edt_newcode.setFocusable(true);
                    holder.edt_newcode.setFocusableInTouchMode(true);

                    // This filter returns null, which keeps input unchanged, but setFilters
                    // replaces every filter the field had before.
                    InputFilter[] RechargeMoneyEditFilters =
                            {
                                    new InputFilter()
                                    {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start,
                                                                   int end, Spanned dest, int dstart, int dend)
                                        {
                                            return null;
                                        }
                                    },
                            };
                    holder.edt_newcode.setFilters(RechargeMoneyEditFilters);
                    text.setRecoverCheck("0");
                    text.setFrmLossCheck("0");
                    if (position2 == 0) {
                        text.setNewCheck("0");
                    } else {
                        text.setNewCheck("1");
                    }
                    // Appending "" turns a null code into "null", which replace then removes, so a
                    // null code is stored as "".
                    text.setNEWIDNRKONLYCODE((text.getNEWIDNRKONLYCODE() + "").replace("null",""));
                }
                // Choosing "-" clears any saved reason and refreshes the list, so getView rebinds
                // the reason spinner.
                if ("-".equals(contentViewInfo) && "" !=text.getReason() && text.getReason() != null) {
                    text.setReason("");
                    notifyDataSetChanged();
                }
                // After choosing a real mode with no reason yet, a refresh lets getView rebind the
                // reason spinner for this row.
                if (("-" != contentViewInfo) && ("" == text.getReason() || text.getReason() == null)) {
                    notifyDataSetChanged();
                }
                // Same null-to-empty rewrite as above, applied to the original code.
                text.setIDNRKONLYCODE((text.getIDNRKONLYCODE() + "").replace("null",""));
                dataList.set(position, text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Stores the chosen reason's name and index in the row, so the next bind can restore the
        // reason spinner's selection.
        holder.sp_reason_for_loss_reporting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                                          @Override
                                                                          public void onItemSelected(
                                                                                  AdapterView<?> parent, View view,
                                                                                  int position2, long id) {
                                                                              ProductClassifyInfo classifyInfo = (ProductClassifyInfo)parent.getItemAtPosition(position2);
                                                                              // This local shadows the adapter field of the same
                                                                              // name and holds the reason's own DefectFlagName.
                                                                              String DefectFlagName = classifyInfo.getDefectFlagName();
                                                                              text.setReason(DefectFlagName);
                                                                              text.setSpinnerar2id(position2);
                                                                          }

                                                                          @Override
                                                                          public void onNothingSelected(AdapterView<?> parent) {

                                                                          }
                                                                      }

        );
        // Restores the code saved on focus loss; the getter must return non-null here.
        holder.edt_newcode.setText(text.getNEWIDNRKONLYCODE().replace("null",""));

        //显示光标
        if (mCurrentIndex != -1 && mCurrentIndex == position) {
            // Puts focus and the cursor at the end of the field the user last touched, because a
            // rebind after notifyDataSetChanged loses focus.
            holder.edt_newcode.requestFocus();
            holder.edt_newcode.setSelection(holder.edt_newcode.getText().length());
        }

        // 填充数据到下拉列表中
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,text.getContent());

        // 选择下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 为spinner对象设置我们新建的adapter
        holder.contentView.setAdapter(adapter);

        // Restores the saved mode index, which must be inside the row's current content array.
        holder.contentView.setSelection(text.getSpinnerid());

        // 未选择处理方式时，报损原因列表为空
        if (text.getContentName() != null && "-" != text.getContentName()) {
            listReason_centent = listReason;
        } else {
            listReason_centent = listReason_null;
        }

        // A new reason adapter is made on every bind; the adapterReason field keeps only the
        // latest one.
        adapterReason = new ProductClassifyAdapter(listReason_centent, context);

        holder.sp_reason_for_loss_reporting.setAdapter(adapterReason);
        // Restores the saved reason index within the list chosen above.
        holder.sp_reason_for_loss_reporting.setSelection(text.getSpinnerar2id());
        return convertView;
    }
    private ProductClassifyAdapter adapterReason;
    /**
     * Caches a row's views and its current text watcher so rebinds can skip lookups and swap the
     * watcher.
     */
    private class Holder {
        private TextView tv_idnrk;
        private TextView tv_IDNRKONLYCODE;
        private TextView tv_menge;
        private TextView tv_MATNR;
        private TextView tv_meins;
        private TextView tv_DetailName;
        private TextView tv_CHARG;
        private TextView tv_LGORT;
        private EditText edt_newcode;
        private Spinner contentView;
        private Spinner sp_reason_for_loss_reporting;
        private LinearLayout ll_newcode;
        private TextWatcher newCodeWatcher;
    }
    /**
     * Last option picked on any row; the selection listener sets it and then reads it, so it is
     * shared across all rows.
     */
    public String contentViewInfo = "-";

    /**
     * Records the touched row when the finger lifts; returning false lets the EditText still
     * handle the touch for focus and cursor.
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


    /**
     * 条码
     */
    private class NewCodeEditTextListener implements View.OnFocusChangeListener {
        private int position;
        private EditText edtNewCode;

        public NewCodeEditTextListener(int position, EditText edtQuantity) {
            this.position = position;
            this.edtNewCode = edtQuantity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss, copies the typed text into the row so the code survives recycling;
            // the size check skips this when the list is empty.
            if (!hasFocus) {
                // 获取输入框中的值
                String str = this.edtNewCode.getText().toString();
                if (dataList.size() > 0) {
                    bean = dataList.get(position);
                    bean.setNEWIDNRKONLYCODE(str==null?"":str);

                    this.edtNewCode.setText(str==null?"":str);
                    dataList.set(position, bean);
                }
            } else {
                // On focus gain, moves the cursor to the end when the field has text.
                this.edtNewCode.requestFocus();
                if (!TextUtils.isEmpty(this.edtNewCode.getText().toString())) {
                    this.edtNewCode.setSelection(this.edtNewCode.getText().length());
                }
            }
        }
    }
}
