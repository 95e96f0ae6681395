/*
 * Turns M3U playlist text into lists of channels and categories, filled by the constructor through
 * parse. The text is split at each #EXTINF marker; an entry counts only if it has exactly an info
 * line and a URL line, whose attributes and name become a ChannelsInfo. Each distinct group-title
 * becomes a category with a 1-based id that its channels store as group id, or -1 when they have
 * none.
 */
package app.channels;

import android.text.TextUtils;

import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import java.util.ArrayList;
import java.util.List;

public class M3uParser {

    List<ChannelsInfo> channels;
    List<CategoryInfo> categories;

    public M3uParser(String content) {
        parse(content);
    }

    /**
     * Linear search by exact name; a new category gets id size + 1, so ids run 1, 2, 3 in order of
     * first appearance and each equals its list index plus one.
     */
    public int findOrAddCategoryId(String name) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getName().equals(name)) {
                return categories.get(i).getId();
            }
        }
        // not found, add it
        int id = categories.size() + 1;
        CategoryInfo category = new CategoryInfo(id, name);
        categories.add(category);
        return id;
    }

    public void parse(String content) {
        // New lists on every call, so calling parse again replaces any earlier result; null or
        // empty content leaves both empty.
        channels = new ArrayList<>();
        categories = new ArrayList<>();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (content.contains("#EXTINF")) {
            String[] lineItems;
            String channelInfo = content.replaceAll("#EXTM3U", "").trim();
            // After the header is removed and the text trimmed, text starting with #EXTINF yields
            // an empty first item, which the two-line check skips.
            String[] channelItems = channelInfo.split("#EXTINF");

            String channelName = "";
            String channelTvgId = "";
            String channelTvgName = "";
            String channelLink = "";
            String channelLogo = "";
            String channelTvgShift = "";
            String channelTvgNum = "";
            String categoryName = "";

            int channelTvgNumDefault = 1;   // count from 1
            int channelAddedNumDefault = 1; // count from 1

            int categoryId = -1;

            for (int i = 0; i < channelItems.length; i++) {
                // Lines end in "\n" or "\r\n"; neither is kept in a name or URL.
                lineItems = channelItems[i].split("\\r?\\n");

                // Entries with one line, or with extra lines between info and URL, are dropped;
                // split drops trailing empty strings, so a final line break adds no third line.
                if (lineItems.length == 2) {
                    for (int j = 0; j < lineItems.length; j++) {
                        String item = lineItems[j];

                        if (j == 0) {
                            // The name is the text after the last comma, or the whole line when
                            // lastIndexOf gives -1; for ':-1 group-title="News",BBC One' it is
                            // 'BBC One'.
                            channelName = item.substring(item.lastIndexOf(",") + 1);
                            channelTvgId = extractAttribute(item, "tvg-id=");
                            channelTvgName = extractAttribute(item, "tvg-name=");
                            channelLogo = extractAttribute(item, "tvg-logo=");
                            channelTvgShift = extractAttribute(item, "tvg-shift=");
                            channelTvgNum = extractAttribute(item, "tvg-num=");
                            categoryName = extractAttribute(item, "group-title=");
                            if (TextUtils.isEmpty(channelName)) {
                                if (!TextUtils.isEmpty(channelTvgName)) {
                                    channelName = channelTvgName;
                                } else {
                                    channelName = "No name";
                                }
                            }
                            if (TextUtils.isEmpty(channelLogo)) {
                                channelLogo = channelName;
                            }
                            if (TextUtils.isEmpty(channelTvgNum)) {
                                // Only entries without tvg-num use default numbers: with A
                                // unnumbered, B tvg-num=5 and C unnumbered, they get 1, 5 and 2.
                                channelTvgNum = String.valueOf(channelTvgNumDefault++);// assign the default tvg-num
                            }
                            if (TextUtils.isEmpty(categoryName)) {
                                categoryId = -1;
                            } else {
                                categoryId = findOrAddCategoryId(categoryName);
                            }

                        } else if (j == 1 && !TextUtils.isEmpty(item)) {

                            channelLink = item;

                            ChannelsInfo channelsInfo = new ChannelsInfo();
                            channelsInfo.setUrl(channelLink);
                            channelsInfo.setName(channelName);
                            channelsInfo.setTvgId(channelTvgId);
                            channelsInfo.setTvgName(channelTvgName);
                            channelsInfo.setLogo(channelLogo);
                            channelsInfo.setTvgShift(channelTvgShift);
                            channelsInfo.setTvgNum(Integer.parseInt(channelTvgNum));
                            channelsInfo.setGroupId(categoryId);
                            channelsInfo.setAddedNum(channelAddedNumDefault++);
                            channels.add(channelsInfo);
                        }
                    }
                }
            }
        }
    }

    public String extractAttribute(String input, String attrName) {
        String value = "";
        int startIndex = input.indexOf(attrName);
        // The length check ensures a character follows the attribute name, so charAt stays in
        // range; a name that ends the line yields an empty value.
        if (startIndex >= 0 && startIndex + attrName.length() < input.length()) {
            int valueStart = startIndex + attrName.length();
            int valueEnd;
            // Unquoted values end at the next space or at the end of the line; quoted ones end at
            // the next quote, so tvg-logo="a b.png" gives a b.png.
            if (input.charAt(valueStart) != '"') {
                valueEnd = input.indexOf(' ', valueStart);
            } else {
                valueStart++;
                valueEnd = input.indexOf('"', valueStart);
            }
            if (valueEnd < 0) {
                valueEnd = input.length();
            }
            value = input.substring(valueStart, valueEnd);
        }
        return value;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    public List<ChannelsInfo> getChannels() {
        return channels;
    }

}
