/*
 * Business error that carries server-style fields (code, description, reason, suggestion, detail,
 * HTTP-like status) and turns them into alert dialogs. The detailed flag chooses which fields take
 * priority in getReasonText, toString and buildDialogWithClose. Setters return this so a caller
 * can chain them after construction. The five strings and the status code travel through Parcel in
 * a fixed order that KunaiExceptionCreator reads back.
 */
package com.cybozu.kunailite.common.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/*
 * 业务异常
 */
public class KunaiException extends Exception implements Parcelable
{

    String reason;

    String description;

    /**
     * A new instance has this default code until setCode replaces it; getDisplayCode falls back to
     * getMessage only when h.e(code) holds.
     */
    String code = "cbmb_base_99999";

    String suggestion;
    
    String detail;
    
    int statusCode;

    /**
     * Chooses the field priority: when true, reason comes before detail, and description is the
     * last resort.
     */
    private boolean detailed;

    private boolean closeActivity;

    /**
     * Set for exceptions wrapped from an unexpected failure; not written to a Parcel.
     */
    private boolean unexpected;


    public KunaiException() {}

    /**
     * Through Exception's cause constructor, getMessage then returns the cause's toString, which
     * getDisplayCode and buildDialogWithClose depend on.
     */
    public KunaiException(Throwable e)
    {
        super(e);
    }

    /**
     * Tries each field in order until h.e rejects one no longer. Detailed with reason and detail
     * rejected, the description is returned; not detailed, only detail and then reason are tried.
     */
    public String getReasonText()
    {
        if (detailed)
        {
            String reasontext = reason;
            if (h.e(reasontext))
            {
                reasontext = detail;
            }
            if (h.e(reasontext))
            {
                reasontext = description;
            }
            return reasontext;
        }
        else
        {
            String reasontext = detail;
            if (h.e(reasontext))
            {
                reasontext = reason;
            }
            return reasontext;
        }

    }

    /**
     * When h.e(code) holds, the message taken from the wrapped cause is shown instead.
     */
    public String getDisplayCode()
    {
        if (h.e(code))
        {
            return this.getMessage();
        }

        return this.code;
    }

    public String getReason()
    {
        return reason;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCode()
    {
        return code;
    }

    public String getSuggestion()
    {
        return suggestion;
    }

    public String getDetail()
    {
        return detail;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public boolean isDetailed()
    {
        return detailed;
    }

    public KunaiException setDetailed(boolean is)
    {
        detailed = is;
        return this;
    }

    public boolean isCloseActivity()
    {
        return closeActivity;
    }

    public KunaiException setCloseActivity(boolean closeActivity)
    {
        this.closeActivity = closeActivity;
        return this;

    }

    public KunaiException setDetail(String detail)
    {
        this.detail = detail;
        return this;

    }

    public KunaiException setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
        return this;

    }

    public KunaiException setCode(String code)
    {
        this.code = code;
        return this;

    }

    public KunaiException setReason(String reason)
    {
        this.reason = reason;
        return this;

    }

    public KunaiException setDescription(String description)
    {
        this.description = description;
        return this;

    }

    public KunaiException setSuggestion(String suggestion)
    {
        this.suggestion = suggestion;
        return this;
    }

    public KunaiException setUnexpected(boolean unexpected)
    {
        this.unexpected = unexpected;
        return this;
    }

    /**
     * Detailed gives "code:reason", or "code:description" when h.e(reason) holds; otherwise it
     * gives "code:detail".
     */
    public String toString()
    {
        if (detailed)
        {
            return code + ":" + (h.e(reason) ? description : reason);
        }
        else
        {
            return code + ":" + detail;
        }

    }

    public AlertDialog.Builder buildDialog(Context context)
    {
        return buildDialogWithClose(context, false);
    }
    
    /**
     * Returns null when the context is not an Activity or the Activity is finishing, so callers
     * must check before calling show. The warning is logged before those checks, so it is written
     * even when no dialog is built.
     */
    public AlertDialog.Builder buildDialogWithClose(Context context, boolean close)
    {
        Logger.warning(this);
        AlertDialog.Builder builder = null;
        if (context instanceof Activity)
        {
            if (((Activity)context).isFinishing())
            {
                return builder;
            }
            
            if(detailed)
            {
                String errorMsg = getMessage();
                int statusCode = getStatusCode();
                String detailMsg = getDetail();
                
                // A detailed exception that has a message uses the shared error dialog; otherwise
                // the dialog is built by hand from description, code, reason and suggestion.
                if(!h.e(getMessage()))
                {
                    builder = KunaiCommonUtil.buildErrorDialog(context, errorMsg, statusCode, detailMsg);
                }
                else {
                    
                    builder = new AlertDialog.Builder(context);

                    builder.setIcon(R.drawable.common_dialog_attention);

                    LayoutInflater inflater = LayoutInflater.from(context);

                    View view = inflater.inflate(R.layout.common_error_dialog, null);

                    ((TextView) view.findViewById(R.id.error_desc)).setText(h.b((Object) getDescription()));
                    ((TextView) view.findViewById(R.id.error_code)).setText(h.b((Object) getCode()));
                    
                    String reason = h.b((Object) getReason());

                    TextView reasonView = ((TextView) view.findViewById(R.id.error_reason));
                    TextView reasonTitle=((TextView) view.findViewById(R.id.reason));
                    // The reason label and its value are shown together or hidden together, so an
                    // empty reason leaves no blank heading.
                    if(reason!=null&&!"".equals(reason)){
                        reasonTitle.setVisibility(View.VISIBLE);
                        reasonView.setVisibility(View.VISIBLE);
                        reasonView.setText(reason);
                    }
                    else {
                        reasonView.setVisibility(View.GONE);
                        reasonTitle.setVisibility(View.GONE);
                        
                    }
                    
                    String suggestion=h.b((Object) getSuggestion());
                    
                    TextView suggestionView =  ((TextView) view.findViewById(R.id.error_suggestion));
                    TextView suggestionTitle=((TextView) view.findViewById(R.id.countermeasure));
                    if(suggestion!=null&&!"".equals(suggestion)){
                        suggestionTitle.setVisibility(View.VISIBLE);
                        suggestionView.setVisibility(View.VISIBLE);
                        suggestionView.setText(suggestion);
                    }
                    else{
                        suggestionView.setVisibility(View.GONE);
                        suggestionTitle.setVisibility(View.GONE);
                    }
           
                        builder.setView(view);

                        builder.setTitle(context.getString(R.string.error));
                    }
                    
                    
                
            }
            else 
            {
                // The non-detailed path shows code, statusCode and detail through the shared
                // builder.
                builder = KunaiCommonUtil.buildErrorDialog(context, code, statusCode, detail);
            }

            // The OK button finishes the Activity only when close is true; buildDialog passes
            // false.
            builder.setNegativeButton(context.getString(android.R.string.ok), new FinishOnClickListener(this, close, context));

        }
        return builder;

    }
    
    @SuppressWarnings({"unchecked"})
    public static final Parcelable.Creator CREATOR = new KunaiExceptionCreator();


    public int describeContents() { return 0; }


    /**
     * Write order is code, description, reason, suggestion, detail, statusCode, and
     * KunaiExceptionCreator must read in that exact order. The detailed and closeActivity flags,
     * the message and the cause are not written, so they take their defaults after unparcelling.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(code);
        out.writeString(description);
        out.writeString(reason);
        out.writeString(suggestion);
        out.writeString(detail);
        out.writeInt(statusCode);
    }

    /**
     * Unlike buildDialogWithClose, this always returns a builder, does not check the context type,
     * and shows all four text fields even when they are empty.
     */
    public AlertDialog.Builder buildErrorDialog(Context context)
    {
        Logger.warning(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(R.drawable.common_dialog_attention);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.common_error_dialog, null);
        ((TextView) view.findViewById(R.id.error_desc)).setText(description);
        ((TextView) view.findViewById(R.id.error_code)).setText(code);
        ((TextView) view.findViewById(R.id.error_reason)).setText(reason);
        ((TextView) view.findViewById(R.id.error_suggestion)).setText(suggestion);

        builder.setView(view);

        builder.setTitle(context.getString(R.string.error));

        builder.setNegativeButton(context.getString(android.R.string.ok), new DismissListener(this));

        return builder;

    }


}
