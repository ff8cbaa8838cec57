/*
 * Lists the user's files with amount and balance, lets the user tick files, sums the ticked
 * balances, and either pays for the ticked files or shows one file's details. onCreateView builds
 * the view, wires the listeners and starts a BackProcessPayAndAccess task with the
 * "getPayAndAccess" method name. Every later server call also runs as a new task of that class,
 * keyed by a method-name string. doInBackground stores that name in mCurrentMethod, and
 * onPostExecute branches on it to fill the list, open the details dialog or move on to
 * TranscriptPaymentFragment. mFileInfos and mListSelectedFiles are shared by the adapter, the
 * click handlers, the total and the payment request, so selection state lives in the fragment and
 * not in the rows.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.PayAndAccessDataParser;
import com.galdadex.android.parser.PayAndAccessFileDetailParser;
import com.galdadex.android.parser.PayAndAccessParser;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "ResourceAsColor", "DefaultLocale"})
public class PayAndAccessFragment extends Fragment implements OnClickListener {

    // Set from getActivity() in onCreateView; the cast ties this fragment to MyFragmentActivity,
    // which supplies the header title, tracking, server helpers and fragment replacement.
    private MyFragmentActivity mActivity;

    private View mView;

    private TextView mTextViewHeader;

    private TextView mTextViewTotalBalance;

    private TextView mTextViewPayAndDownload;

    private TextView mTextViewContactUs;

    private ListView mListViewDownloadFiles;

    // Stays null until the first load returns files; the header click checks that mFileInfos is
    // non-empty first, which only becomes true once this adapter exists.
    private FileAdapter mAdapter;

    private TextView mTextViewHeaderSelector;

    // Holds the most recently started task; each request replaces it, so onDestroy cancels only
    // the latest one.
    private BackProcessPayAndAccess mBackProcessPayAndAccess;

    // Rows shown by the adapter; empty until a successful first load swaps in the parser's list.
    private List<PayAndAccessDataParser> mFileInfos;

    PayAndAccessParser mMainDataParser;

    PayAndAccessFileDetailParser mFileDetailParser;

    StatusData mStatusDataXCode, mStatusPaymentUpdate;

    // Mirrors the header checkbox: selectAll flips it, and row clicks set it true only when every
    // file is ticked.
    boolean isSelectorAll = false;

    // Ticked files, holding the same objects as mFileInfos; their balances make the total and
    // their view ids form the payment request.
    private ArrayList<PayAndAccessDataParser> mListSelectedFiles;

    private Dialog mDialog;

    // Written by doInBackground and read by onPostExecute to decide which result to handle.
    private String mCurrentMethod = "";

    // Method names passed as the task's single parameter and compared ignoring case.
    private String mMethodgetPayAndAccess = "getPayAndAccess",
            mMethodgetFileDetails = "getFileDetails", mMethodgetXCode = "getXCode";

    // The view id is set by a row's View click before the details task starts; the code is filled
    // by the payment task before it is sent.
    String mStringCurrentViewId = "", mStringXCODE = "";

    // Kept in a field so both onPostExecute and onDestroy can dismiss it.
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pay_and_access, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mActivity.setHeaderTitle(R.string.lbl_pay_access);
        mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_pay_access));
        mStatusDataXCode = new StatusData();
        mStatusPaymentUpdate = new StatusData();
        mMainDataParser = new PayAndAccessParser();
        mFileDetailParser = new PayAndAccessFileDetailParser();
        mListSelectedFiles = new ArrayList<>();
        mFileInfos = new ArrayList<>();
        // Widgets must be looked up before registerOnClick and setData, which use them.
        getWidgetRefrence(mView);
        registerOnClick();
        setData();
        // The load starts last, after the lists and parsers exist, because the task and its result
        // read them.
        mBackProcessPayAndAccess = new BackProcessPayAndAccess();
        StaticData.executeAsyncTask(mBackProcessPayAndAccess, mMethodgetPayAndAccess);
        return mView;
    }

    private void getWidgetRefrence(View v) {
        mTextViewHeader = (TextView) v.findViewById(R.id.fragment_pay_and_access_textview_desc);
        mTextViewTotalBalance = (TextView) v.findViewById(R.id.fragment_pay_and_access_textview_total);
        mTextViewPayAndDownload = (TextView) v.findViewById(R.id.fragment_pay_and_access_textview_pay_download);
        mTextViewContactUs = (TextView) v.findViewById(R.id.fragment_pay_and_access_textview_contactus_big);
        mTextViewHeaderSelector = (TextView) v.findViewById(R.id.fragment_pay_and_access_textview_filename);
        mListViewDownloadFiles = (ListView) v.findViewById(R.id.fragment_pay_and_access_list);

        mListViewDownloadFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // contains and remove rely on the element's equals, so a second tap on a ticked
                // row unticks it.
                if (mListSelectedFiles.contains(mFileInfos.get(position)))
                    mListSelectedFiles.remove(mFileInfos.get(position));
                else
                    mListSelectedFiles.add(mFileInfos.get(position));
                mAdapter.notifyDataSetChanged();
                // With three files, ticking the third makes both sizes 3, so the header shows
                // checked and isSelectorAll becomes true, making the next header click clear all.
                if (mListSelectedFiles.size() == mFileInfos.size()) {
                    mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.checkbox_on_white), null,
                            null, null);
                    isSelectorAll = true;
                } else {
                    mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.checkbox_off_white), null,
                            null, null);
                    isSelectorAll = false;
                }

                // The total is recomputed on every toggle.
                setTotalAmount();
            }
        });
    }

    private void registerOnClick() {
        mTextViewPayAndDownload.setOnClickListener(this);
        mTextViewContactUs.setOnClickListener(this);
        mTextViewHeaderSelector.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Pay does nothing while no files are loaded; with files but none ticked it shows an alert
        // instead of calling the server.
        if (v == mTextViewPayAndDownload) {
            if (mFileInfos.size() > 0) {
                if (mListSelectedFiles != null && mListSelectedFiles.size() > 0) {
                    mActivity.getMyApplication().sendClickTrackReport("Click",
                            "Pay And Download Button");
                    mBackProcessPayAndAccess = new BackProcessPayAndAccess();
                    StaticData.executeAsyncTask(mBackProcessPayAndAccess, mMethodgetXCode);
                } else {
                    mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name),
                            getString(R.string.validation_select_file));
                }
            }

        } else if (v == mTextViewContactUs) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the subject
            // filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "info@company.example", null));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Company");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name)));

        } else if (v == mTextViewHeaderSelector) {
            if (mFileInfos.size() > 0) {
                selectAll();

            }
        }
    }

    public void setData() {
        // Bolds the "Pay and Download" phrase inside the description, and shows a zero total
        // before any file loads.
        mTextViewHeader.setText(setSpanText(getString(R.string.lbl_pay_and_access_desc), "Pay and Download"));
        mTextViewTotalBalance.setText(getString(R.string.lbl_total_balance, "0.00"));
    }

    // Sums the ticked balances, parsed from strings as floats, and shows them to two decimals;
    // e.g. "10.50" and "4.25" give "14.75", and no selection gives "0.00". A balance that is not a
    // number makes parseFloat throw NumberFormatException.
    public void setTotalAmount() {
        float amount = 0.0f;
        for (int i = 0; i < mListSelectedFiles.size(); i++) {
            amount = amount + Float.parseFloat((mListSelectedFiles.get(i).getBalance()));
        }
        // String.format without a locale uses the default one, so the decimal separator can be a
        // comma.
        String totalAmount = String.format("%.2f", amount);
        mTextViewTotalBalance.setText(getString(R.string.lbl_total_balance, totalAmount));
    }

    public void selectAll() {
        // isSelectorAll starts false, so the first call after a load ticks every file; clearing
        // before adding keeps earlier row ticks from being added twice.
        isSelectorAll = !isSelectorAll;
        if (isSelectorAll) {
            mListSelectedFiles.clear();
            for (int i = 0; i < mFileInfos.size(); i++) {
                mListSelectedFiles.add(mFileInfos.get(i));
            }
            mAdapter.notifyDataSetChanged();
            mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.checkbox_on_white), null, null, null);
        } else {
            mListSelectedFiles.clear();
            mAdapter.notifyDataSetChanged();
            mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.checkbox_off_white), null, null, null);
        }

        setTotalAmount();
    }

    // Reads straight from mFileInfos and mListSelectedFiles; getItem returns null and getItemId
    // returns 0, so the click handlers look files up by position instead.
    public class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFileInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given, and its TextViews are cached
            // in a ViewHolder tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.row_pay_and_access, null);
                holder.mTextViewTitle = (TextView) convertView
                        .findViewById(R.id.row_pay_and_access_textview_filename);
                holder.mTextViewStatus = (TextView) convertView
                        .findViewById(R.id.row_pay_and_access_textview_status);
                holder.mTextViewView = (TextView) convertView
                        .findViewById(R.id.row_pay_and_access_textview_view);
                holder.mTextViewAmount = (TextView) convertView
                        .findViewById(R.id.row_pay_and_access_textview_amount);
                holder.mTextViewBalance = (TextView) convertView
                        .findViewById(R.id.row_pay_and_access_textview_balance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Alternates row colours: even positions use bg_row1, odd ones bg_row2.
            if (position % 2 == 0)
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_row1));
            else
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_row2));
            // The tick drawable is set on every bind because a recycled row still shows its
            // previous state.
            if (mListSelectedFiles.contains(mFileInfos.get(position))) {
                holder.mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.checkbox_on_blue), null, null, null);
            } else {
                holder.mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.checkbox_off_blue), null, null, null);
            }
            holder.mTextViewTitle.setText(mFileInfos.get(position).getFilename());
            holder.mTextViewStatus.setText(mFileInfos.get(position).getStatus());
            holder.mTextViewView.setText("View");

            holder.mTextViewAmount.setText(mFileInfos.get(position).getAmount());
            holder.mTextViewBalance.setText(mFileInfos.get(position).getBalance());

            // The listener is replaced on every bind so it captures this row's position and not
            // the position of the row the view was recycled from.
            holder.mTextViewView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The background task sends the row's view id as the file to fetch.
                    mStringCurrentViewId = mFileInfos.get(position).getViewid();
                    mBackProcessPayAndAccess = new BackProcessPayAndAccess();
                    StaticData.executeAsyncTask(mBackProcessPayAndAccess, mMethodgetFileDetails);
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        TextView mTextViewTitle;

        TextView mTextViewStatus;

        TextView mTextViewView;

        TextView mTextViewAmount;

        TextView mTextViewBalance;
    }

    // Finds span_text ignoring case and bolds its first match only; e.g. "Tap Pay and download
    // now" with "Pay and Download" matches at 4 and bolds 4 to 20. If there is no match, the text
    // comes back plain.
    public SpannableString setSpanText(String real_text, String span_text) {
        SpannableString spannable = new SpannableString(real_text);
        int start = real_text.toLowerCase().indexOf(span_text.toLowerCase());
        if (start != -1) {
            int end = (start + span_text.length());
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    // Builds a full-screen, untitled dialog from mFileDetailParser, which the getFileDetails task
    // must have filled first; each line bolds its own label.
    private void showFileDetailsDialog() {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_file_details);
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView mTextViewName = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_name);
        mTextViewName.setText(setSpanText(getString(R.string.lbl_filename) + " " + mFileDetailParser.getFilename(), getString(R.string.lbl_filename)));

        TextView mTextViewDate = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_uploaded_date);
        mTextViewDate.setText(setSpanText(getString(R.string.lbl_uploaddate) + " " + mFileDetailParser.getUploaddate(), getString(R.string.lbl_uploaddate)));

        TextView mTextViewTat = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_tat);
        mTextViewTat.setText(setSpanText(getString(R.string.lbl_tat) + " " + mFileDetailParser.getTat(), getString(R.string.lbl_tat)));

        TextView mTextViewSpeacker = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_speacker);
        mTextViewSpeacker.setText(setSpanText(getString(R.string.lbl_speacker) + " " + mFileDetailParser.getSpeackar(), getString(R.string.lbl_speacker)));

        TextView mTextViewBalance = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_balance);
        mTextViewBalance.setText(setSpanText(getString(R.string.lbl_balance_file_view) + mFileDetailParser.getBalance(), getString(R.string.lbl_balance_file_view)));

        TextView mTextViewDuration = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_duration);
        // Chooses the page-count label when the filename contains .doc, .docx or .pdf anywhere,
        // e.g. "notes.pdf"; any other name, e.g. "talk.mp3", gets the duration label.
        if (mFileDetailParser.getFilename().contains(".doc") || mFileDetailParser.getFilename().contains(".docx") || mFileDetailParser.getFilename().contains(".pdf"))
            mTextViewDuration.setText(setSpanText(getString(R.string.lbl_no_pages) + " " + mFileDetailParser.getDuration(), getString(R.string.lbl_no_pages)));
        else
            mTextViewDuration.setText(setSpanText(getString(R.string.lbl_duration) + " " + mFileDetailParser.getDuration(), getString(R.string.lbl_duration)));


        TextView mButton = (TextView) mDialog.findViewById(R.id.dialog_file_details_textview_cancel);
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // Each instance runs one request named by params[0] and leaves its results in the fragment's
    // fields; the returned string is always null.
    public class BackProcessPayAndAccess extends AsyncTask<String, Void, String> {
        String responseData = "";

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog blocks the screen until onPostExecute or onDestroy dismisses
            // it.
            mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.dialog_loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            mCurrentMethod = params[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodgetPayAndAccess))
                mMainDataParser = (PayAndAccessParser) mActivity.getCommonMethod().getPayAndAccess(mActivity.getMyApplication().getUserID(), mMainDataParser);
            else if (mCurrentMethod.equalsIgnoreCase(mMethodgetFileDetails))
                mFileDetailParser = (PayAndAccessFileDetailParser) mActivity.getCommonMethod().getFileDetails(mActivity.getMyApplication().getUserID(), mStringCurrentViewId, mFileDetailParser);
            else if (mCurrentMethod.equalsIgnoreCase(mMethodgetXCode)) {
                // The code must be fetched first because payFileUpdateStatus sends it along with
                // the file ids.
                mStatusDataXCode = (StatusData) mActivity.getCommonMethod().getCode(mStatusDataXCode);
                mStringXCODE = mStatusDataXCode.getXcode();
                // Comma-separated ids of the selected files
                String mStringFileID = "";
                // Joins the view ids of the ticked files with commas, e.g. "12", "15" and "20"
                // give "12,15,20".
                for (int i = 0; i < mListSelectedFiles.size(); i++) {
                    if (i == 0) {
                        mStringFileID = mListSelectedFiles.get(i).getViewid();
                    } else {
                        mStringFileID = mStringFileID + "," + mListSelectedFiles.get(i).getViewid();
                    }
                }
                mStatusPaymentUpdate = (StatusData) mActivity.getCommonMethod().payFileUpdateStatus(mStringXCODE, mStringFileID, mStatusPaymentUpdate);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // The network-error flag is checked before the general error flag; both are read from
            // the common helper after the call.
            if (mActivity.getCommonMethod().isNetError) {
                mActivity.getCommonMethod().showDialog("", getString(R.string.validation_no_internet), false);
            } else {
                if (mActivity.getCommonMethod().isError) {
                    mActivity.getCommonMethod().showDialog("", getString(R.string.validation_failed), false);
                } else {
                    // Any exception thrown below, such as a null payment status, leaves the screen
                    // unchanged and is reported as a failure.
                    try {
                        if (mCurrentMethod.equalsIgnoreCase(mMethodgetPayAndAccess)) {
                            // Only a non-empty list replaces mFileInfos; otherwise a no-file
                            // dialog appears and the list stays empty.
                            if (mMainDataParser.getData() != null && mMainDataParser.getData().size() > 0) {
                                mFileInfos = mMainDataParser.getData();
                                mAdapter = new FileAdapter();
                                mListViewDownloadFiles.setAdapter(mAdapter);
                                // With isSelectorAll still false, this ticks every file, so all
                                // files start selected and the total covers them all.
                                selectAll();
                                setTotalAmount();
                            } else {
                                mActivity.getCommonMethod().showDialog(getString(R.string.app_name), getString(R.string.validation_payandaccess_nofile), true);
                            }
                        } else if (mCurrentMethod.equalsIgnoreCase(mMethodgetFileDetails)) {
                            showFileDetailsDialog();
                        } else if (mCurrentMethod.equalsIgnoreCase(mMethodgetXCode)) {
                            // Only a status of "true", ignoring case, moves on to
                            // TranscriptPaymentFragment with the returned redirect URL; any other
                            // status shows nothing.
                            if (mStatusPaymentUpdate.getStatus().equalsIgnoreCase("true")) {
                                mActivity.getMyApplication().sendClickTrackReport("Thanks", "Thanks-Pay And Access");
                                Toast.makeText(mActivity, "Success", Toast.LENGTH_SHORT).show();
                                TranscriptPaymentFragment mTranscriptPaymentFragment = new TranscriptPaymentFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putString(getString(R.string.intent_user_url), mStatusPaymentUpdate.getRedirecturl());
                                mTranscriptPaymentFragment.setArguments(mBundle);
                                mActivity.replaceFragment(mTranscriptPaymentFragment, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mActivity.getCommonMethod().showDialog("", getString(R.string.validation_failed), false);
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) means AsyncTask calls onCancelled instead of onPostExecute, so no result
        // handler touches this fragment after it is destroyed.
        if (mBackProcessPayAndAccess != null) {
            mBackProcessPayAndAccess.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
