/*
 * Builds the About dialog from a layout inflated with a themed context: it fills in the version
 * and developer text, shows or hides optional sections, and later refreshes the analytics notice
 * on a dialog already built. createAboutDialog looks up each view by id and skips any the layout
 * lacks. It records an analytics event and returns an AlertDialog that is created but not shown.
 * updateAnalyticsNotice searches the given dialog's own view tree, so it must get a dialog from
 * createAboutDialog.
 */
package com.mivorio.dev86290.app246546;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Utility class for creating and updating the About Dialog.
 */
final class AboutDialogHelper {

    /**
     * Every view lookup is null-checked, so a layout that lacks one of these ids still produces a
     * working dialog.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = String.format("About %s", context.getString(R.string.app_name));
        // The same themed context inflates the layout and builds the AlertDialog, so both use the
        // AboutDialog style.
        Context aboutContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View v = View.inflate(aboutContext, R.layout.about_dialog, null);

        TextView versionText = (TextView) v.findViewById(R.id.app_version);
        if (null != versionText) {
            // The version name is formatted into a resource string and parsed as HTML; if the
            // package lookup fails, the version is empty.
            versionText.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView developedByText = (TextView) v.findViewById(R.id.app_developer);
        if (null != developedByText) {
            // LinkMovementMethod makes the links in the HTML text clickable.
            developedByText.setMovementMethod(LinkMovementMethod.getInstance());
            developedByText.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_developed_by_as_link)));
            developedByText.setVisibility(View.VISIBLE);
        }

        View sep = v.findViewById(R.id.about_separator);
        if (null != sep) {
            sep.setVisibility(View.VISIBLE);
        }

        // The attribution, logo and banner are hidden here, while the separator and developer line
        // are made visible.
        View attribution = v.findViewById(R.id.about_mivorio);
        if (null != attribution) {
            attribution.setVisibility(View.GONE);
        }

        View platformLogo = v.findViewById(R.id.mivorio_logo);
        if (null != platformLogo) {
            platformLogo.setVisibility(View.GONE);
        }
        View platformBanner = v.findViewById(R.id.mivorio_banner);
        if (null != platformBanner) {
            platformBanner.setVisibility(View.GONE);
        }

        // show the analytics notice only when analytics is enabled
        View analyticsNotice = v.findViewById(R.id.analytics_notice);
        if (null != analyticsNotice) {
            analyticsNotice.setVisibility(Analytics.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE);
        }
        // The event is recorded each time a dialog is built, not when it is shown.
        Analytics.trackEvent("About Dialog", "Shown", null);

        return new AlertDialog.Builder(aboutContext)
                .setTitle(title)
                .setView(v)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Updates the analytics notice within a live dialog.
     * @param dialog Must be an 'about dialog' created by {@link #createAboutDialog(android.content.Context)}
     */
    static void updateAnalyticsNotice(Dialog dialog) {
        // Nothing changes unless Analytics.isEnabled() is true; after that, the notice follows
        // isAnalyticsEnabled for the dialog's context, as it does at creation.
        if (Analytics.isEnabled()) {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (null != analyticsNotice) {
                analyticsNotice.setVisibility(Analytics.isAnalyticsEnabled(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads versionName for this app's own package; a NameNotFoundException leaves the empty
     * string as the result.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignored
        }
        return version;
    }
}
