/*
 * Builds a themed dialog from a fixed layout with a title, a message and up to three buttons.
 * Builder setters store texts and listeners, resolving resource ids to strings immediately.
 * create() inflates the layout, fills it in, and hides any button whose text is missing, along
 * with its separator. Each shown button either calls its listener with the dialog and the matching
 * DialogInterface button constant, or dismisses the dialog when it has no listener.
 */
package com.garsarel.yunjingnavi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;

/**
 * Has no layout of its own; Builder.create supplies the content and a style resource through the
 * two-argument constructor.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return this builder for chaining, and a second call to a setter overwrites the
     * earlier value; nothing is inflated until create is called.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private String neutralText;
        private View contentView;

        /**
         * A null listener makes that button dismiss the dialog on click; whether a button appears
         * at all depends on its text, not its listener.
         */
        private OnClickListener confirmListener, cancelListener, neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resource overloads resolve the text at once through the builder's context and cast
            // it to String, so only the string form is stored.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the confirm button
         */
        public Builder setConfirmButton(int confirmText, OnClickListener listener) {
            this.confirmText = (String) context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String confirmText, OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Set the cancel button
         */
        public Builder setCancelButton(int cancelText, OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancelText, OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the neutral button
         */
        public Builder setNeutralButton(int neutralText, OnClickListener listener) {
            this.neutralText = (String) context.getText(neutralText);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Create the dialog from the values set on this builder
         */
        public CustomDialog create() {
            // Each create call builds a new dialog and layout from the current settings, so one
            // builder can produce several independent dialogs.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
            // Inflated with no parent, so the XML root's layout parameters are not applied; the
            // explicit MATCH_PARENT by WRAP_CONTENT parameters below supply them.
            View layout = inflater.inflate(R.layout.customdialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
            // A null, empty or whitespace-only title leaves the title view blank and centres the
            // message both horizontally and vertically.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.message))
                        .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            // the neutral button is only shown together with the other two buttons
            if (neutralText == null || confirmText == null || cancelText == null) {
                // Unless all three texts are set, the neutral button and its separator are hidden;
                // with only confirm and cancel set, the neutral listener is never wired.
                layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.single_line).setVisibility(View.GONE);
            } else {
                ((Button) layout.findViewById(R.id.neutral_btn)).setText(neutralText);
                if (neutralListener != null) {
                    layout.findViewById(R.id.neutral_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets the dialog and BUTTON_NEUTRAL, and nothing
                                    // here dismisses afterwards, so the listener must do that if
                                    // the dialog should close.
                                    neutralListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                } else {
                    layout.findViewById(R.id.neutral_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            // set the confirm button
            if (confirmText != null) {
                // if the confirm button is available, display it
                ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
                // Confirm follows the same pattern: with a listener, the click passes
                // BUTTON_POSITIVE and leaves dismissal to the listener; without one, the click
                // simply dismisses.
                if (confirmListener != null) {
                    layout.findViewById(R.id.confirm_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirmListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    layout.findViewById(R.id.confirm_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if the confirm button is unavailable, remove it
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                // With no confirm text, the separator between the two main buttons is removed and
                // cancel gets the single-button background so it is styled as a lone button.
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn)
                        .setBackgroundResource(R.drawable.single_btn_select);
            }

            // set the cancel button
            if (cancelText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(cancelText);
                if (cancelListener != null) {
                    layout.findViewById(R.id.cancel_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    cancelListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    layout.findViewById(R.id.cancel_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if the cancel button is unavailable, remove it
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                // Mirrors the confirm case; if both texts are null, both buttons and the separator
                // are hidden, and the neutral button is hidden too because it needs all three
                // texts.
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn)
                        .setBackgroundResource(R.drawable.single_btn_select);
            }

            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
            }
            // Installs the inflated layout, with its text and listeners already applied, as the
            // dialog's content view.
            dialog.setContentView(layout);
            // Returned without being shown; the caller decides when to call show.
            return dialog;
        }
    }
}
