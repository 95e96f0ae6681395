package app.channels;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.y_2;

import b5.c_2;

import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import data.DataModule;
import data.PlaylistRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parsed playlist for the channel screens. ChannelsFragment scopes it to its parent
 * fragment, so every channel tab shares one instance and one load.
 */
public class ChannelsViewModel extends AndroidViewModel {

    private final PlaylistRepository repository;
    private final androidx.lifecycle.r_2<M3uParser> result = new androidx.lifecycle.r_2<>();
    private final androidx.lifecycle.r_2<List<ChannelsInfo>> channels = new androidx.lifecycle.r_2<>();
    private final androidx.lifecycle.r_2<List<CategoryInfo>> categories = new androidx.lifecycle.r_2<>();
    private final androidx.lifecycle.r_2<String> errorMessage = new androidx.lifecycle.r_2<>();
    private final b5.a_2 disposables = new b5.a_2();

    public ChannelsViewModel(Application application) {
        super(application);
        repository = new PlaylistRepository(DataModule.getInstance().provideSource(), getApplication().getContentResolver());
    }

    public LiveData<List<ChannelsInfo>> getChannelsByCategory(CategoryInfo category) {
        // Returns channels depending on groupId.
        return y_2.a(channels, list -> filterByCategory(list, category));
    }

    public LiveData<M3uParser> getResult() {
        return result;
    }

    public LiveData<List<ChannelsInfo>> getChannels() { return channels; }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    @Override
    protected void onCleared() {
        disposables.f();
        super.onCleared();
    }

    /**
     * Success and failure publish to separate streams. A parsed playlist updates result, channels
     * and categories, while a failure only sets errorMessage and leaves earlier data in place.
     */
    public void loadPlaylist(String path, Uri uri, String playlistProvider) {
        final c_2 disposable = repository.parsePlaylist(path, uri, playlistProvider)
                .k(l5.a_2.a())
                .h(z4.c_2.e())
                .i(m3u -> publishResult(m3u),
                        throwable -> showError(throwable));
        disposables.e(disposable);
    }

    /**
     * All three values come from the same parser object, so the channel and category lists always
     * belong to the published result.
     */
    private void publishResult(M3uParser m3uParser) {
        result.l(m3uParser);
        channels.l(m3uParser.channels);
        categories.l(m3uParser.categories);
    }

    /**
     * Only the localized message is kept. It is null when the throwable carries no message.
     */
    private void showError(Throwable throwable) {
        errorMessage.l(throwable.getLocalizedMessage());
    }

    /**
     * Returns a new list of the channels whose group id matches the category id. The source list
     * is never modified.
     */
    private List<ChannelsInfo> filterByCategory(List<ChannelsInfo> list, CategoryInfo category) {
        List<ChannelsInfo> filteredList = new ArrayList<>();
        for (ChannelsInfo channels : list) {
            if (channels.getGroupId() == category.getId()) {
                filteredList.add(channels);
            }
        }
        return filteredList;
    }

}
