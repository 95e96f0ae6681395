/*
 * Robolectric unit tests for M3uParser. One checks how a single attribute value is cut from a
 * line. One parses a small playlist and compares each channel field across all channels at once.
 * One checks that CRLF line ends are stripped. The each helper maps the channel list to one field,
 * so a whole column is checked in a single assertion.
 */
package app.channels;

import static org.junit.Assert.assertEquals;

import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {

    private static <T> List<T> each(List<ChannelsInfo> channels, Function<ChannelsInfo, T> value) {
        return channels.stream().map(value).collect(Collectors.toList());
    }

    @Test
    public void attributesAreQuotedOrEndAtASpace() {
        // An empty text is enough, since only extractAttribute is exercised.
        M3uParser parser = new M3uParser("");
        // A quoted value runs to the closing quote and may contain spaces, and an unquoted one
        // stops at the next space. A missing closing quote takes the rest of the line, and a key
        // with nothing after it, or no key at all, gives an empty string.
        assertEquals("ab c", parser.extractAttribute("#EXTINF:-1 tvg-id=\"ab c\" x", "tvg-id="));
        assertEquals("5", parser.extractAttribute("tvg-num=5 x", "tvg-num="));
        assertEquals("open end", parser.extractAttribute("a=\"open end", "a="));
        assertEquals("", parser.extractAttribute("x tvg-id=", "tvg-id="));
        assertEquals("", parser.extractAttribute("no attribute", "tvg-id="));
    }

    @Test
    public void channelsAreNumberedGroupedAndNamed() {
        // The fourth entry has an #EXTVLCOPT line between its #EXTINF and its URL and is dropped
        // entirely; the last entry has neither a name nor a group.
        M3uParser parser = new M3uParser("#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"B\",One\nhttp://1\n"
                + "#EXTINF:-1 tvg-num=9 group-title=\"A\" tvg-logo=\"http://logo\",Two\nhttp://2\n"
                + "#EXTINF:-1 group-title=\"B\" tvg-name=\"Three TV\",\nhttp://3\n"
                + "#EXTINF:-1,Skipped\n#EXTVLCOPT:http-user-agent=x\nhttp://skipped\n"
                + "#EXTINF:-1,\nhttp://5\n");
        List<ChannelsInfo> channels = parser.getChannels();

        assertEquals(Arrays.asList("One", "Two", "Three TV", "No name"), each(channels, ChannelsInfo::getName));
        assertEquals(Arrays.asList("http://1", "http://2", "http://3", "http://5"), each(channels, ChannelsInfo::getUrl));
        assertEquals(Arrays.asList("One", "http://logo", "Three TV", "No name"), each(channels, ChannelsInfo::getLogo));
        // Channels without tvg-num are numbered 1, 2 and 3 among themselves, and Two keeps its 9.
        assertEquals(Arrays.asList(1, 9, 2, 3), each(channels, ChannelsInfo::getTvgNum));
        // Groups get ids by first appearance, B as 1 and A as 2, and -1 means no group.
        assertEquals(Arrays.asList(1, 2, 1, -1), each(channels, ChannelsInfo::getGroupId));
        assertEquals(Arrays.asList(1, 2, 3, 4), each(channels, ChannelsInfo::getAddedNum));
        assertEquals(Arrays.asList("B", "A"), parser.getCategories().stream().map(CategoryInfo::getName).collect(Collectors.toList()));
    }

    @Test
    public void windowsLineEndsStayOutOfNamesAndUrls() {
        // Without stripping the carriage return, both the name and the URL would end in it.
        List<ChannelsInfo> channels = new M3uParser("#EXTM3U\r\n#EXTINF:-1,One\r\nhttp://1\r\n#EXTINF:-1,Two\r\nhttp://2\r\n").getChannels();
        assertEquals("One", channels.get(0).getName());
        assertEquals("http://1", channels.get(0).getUrl());
    }
}
