/*
 * Builds an about screen on top of the material-about-library's MaterialAboutActivity, which calls
 * getMaterialAboutList for the content and getActivityTitle for the heading. The content is one
 * card whose action items react to taps in one of two ways: an ACTION_VIEW intent that hands a web
 * address to whatever app can open it, or a start of the app's WebActivity with the page passed in
 * a "URL" extra and, for the license page, a "TITLE" extra. The version item reuses the shared
 * update click action held in a field.
 */
package com.welrimex.ymcbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.AppUtils;
import com.danielstone.materialaboutlibrary.ConvenienceBuilder;
import com.danielstone.materialaboutlibrary.MaterialAboutActivity;
import com.danielstone.materialaboutlibrary.items.MaterialAboutActionItem;
import com.danielstone.materialaboutlibrary.items.MaterialAboutItemOnClickAction;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.model.MaterialAboutList;

public class AboutmeActivity extends MaterialAboutActivity {
    MaterialAboutCard people = new MaterialAboutCard.Builder()
            .title("开发者")
            .addItem(new MaterialAboutActionItem.Builder()
                    .text("App开发")
                    .icon(R.drawable.ic_apps)
                    .setOnClickAction(new MaterialAboutItemOnClickAction() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(AboutmeActivity.this, WebActivity.class);
                            intent.putExtra("URL", "https://dev.example");
                            startActivity(intent);
                        }
                    }).build())
            .addItem(new MaterialAboutActionItem.Builder()
                    .text("后端开发")
                    .icon(R.drawable.ic_apps)
                    .setOnClickAction(new MaterialAboutItemOnClickAction() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(AboutmeActivity.this, WebActivity.class);
                            intent.putExtra("URL", "https://dev.example");
                            startActivity(intent);
                        }
                    }).build())
            .addItem(new MaterialAboutActionItem.Builder()
                    .text("运维&掏钱")
                    .icon(R.drawable.ic_apps)
                    .setOnClickAction(new MaterialAboutItemOnClickAction() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(AboutmeActivity.this, WebActivity.class);
                            intent.putExtra("URL", "https://dev.example");
                            startActivity(intent);
                        }
                    }).build())
            .build();
    /**
     * Shared click action for the version item: opens the download page through ACTION_VIEW, so
     * the page is shown by an outside app rather than inside this one; if no installed app can
     * handle the intent, Android's startActivity throws ActivityNotFoundException.
     */
    MaterialAboutItemOnClickAction update = new MaterialAboutItemOnClickAction() {
        @Override
        public void onClick() {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.123pan.com/s/QNUrVv-Rqrgv"));
            startActivity(i);
        }
    };

    /**
     * Assembles the list each time the library asks for it, so the version subtitle is read from
     * the installed package when the list is built rather than being fixed in code.
     */
    @Override
    protected MaterialAboutList getMaterialAboutList(final Context context) {

        getResources();

        // The items appear in the order they are added: app title, version, feedback group,
        // website, open-source licenses, sponsorship.
        MaterialAboutCard labs = new MaterialAboutCard.Builder()
                .addItem(ConvenienceBuilder.createAppTitleItem(this))
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("版本号")
                        .subText(AppUtils.getAppInfo().getVersionName())
                        .icon(R.drawable.ic_update)
                        .setOnClickAction(update)
                        .build()
                )
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("反馈群")
                        .subText("138547166")
                        .icon(R.drawable.ic_baseline_group_add_24)
                        .setOnClickAction(new MaterialAboutItemOnClickAction() {
                            @Override
                            public void onClick() {
                                // Like the other ACTION_VIEW items, this leaves the app and relies
                                // on an external handler for the group page; the number in the
                                // subtitle is only shown to the user, not used in the intent.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jq.qq.com/?_wv=1027&k=LWbGzLh8"));
                                startActivity(i);
                            }
                        })
                        .build()
                )
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("官网")
                        .icon(R.drawable.ic_baseline_explore_24)
                        .setOnClickAction(new MaterialAboutItemOnClickAction() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bedrock.dev.example"));
                                startActivity(i);
                            }
                        })
                        .build()
                )
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("开源许可")
                        .icon(R.drawable.ic_book)
                        .setOnClickAction(new MaterialAboutItemOnClickAction() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(AboutmeActivity.this, WebActivity.class);
                                intent.putExtra("URL", "file:///android_asset/licenses.html");
                                // The "TITLE" extra is only set for this item; the other
                                // WebActivity launches pass the "URL" extra alone.
                                intent.putExtra("TITLE", "开源许可");

                                startActivity(intent);
                            }
                        }).build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("赞助")
                        .subText("赏口饭吃")
                        .icon(R.drawable.ic_baseline_group_add_24)
                        .setOnClickAction(new MaterialAboutItemOnClickAction() {
                            @Override
                            public void onClick() {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://afdian.net/a/example/"));
                                startActivity(i);
                            }
                        })
                        .build()
                )
                .build();
        // Only the labs card is placed in the returned list, so it is the only card the screen
        // shows.
        return new MaterialAboutList.Builder()
                .addCard(labs)
                .build();

    }

    /**
     * The heading comes from the string resource mal_title_about, so the title follows the device
     * language whenever that resource has a translation.
     */
    @Override
    protected CharSequence getActivityTitle () {
        return getString (R.string.mal_title_about);
    }

}
