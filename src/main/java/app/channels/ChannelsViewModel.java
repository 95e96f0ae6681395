/*
 * Parses a playlist off the main thread through PlaylistRepository and publishes the parser, its
 * channels and its categories as LiveData. loadPlaylist subscribes on the IO scheduler and
 * delivers on the main thread, so publishResult and showError can use setValue. Every subscription
 * is held in one CompositeDisposable that onCleared disposes. getChannelsByCategory derives a
 * per-category view that is recomputed whenever the channel list changes.
 */
package app.channels;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.ellelio.simpleiptv.model.CategoryInfo;
import com.ellelio.simpleiptv.model.ChannelsInfo;

import data.DataModule;
import data.PlaylistRepository;

import java.util.ArrayList;
import java.util.List;

public class ChannelsViewModel extends AndroidViewModel {

    private final PlaylistRepository repository;
    /**
     * Holds the whole parser object, set together with the channel and category lists on success.
     */
    private final MutableLiveData<M3uParser> result = new MutableLiveData<>();
    private final MutableLiveData<List<ChannelsInfo>> channels = new MutableLiveData<>();
    private final MutableLiveData<List<CategoryInfo>> categories = new MutableLiveData<>();
    /**
     * Carries the localized message of a failed parse; successful parses never clear it.
     */
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Holds every parse subscription so that onCleared can stop any still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ChannelsViewModel(Application application) {
        super(application);
        repository = new PlaylistRepository(DataModule.getInstance().provideSource(), getApplication().getContentResolver());
    }

    /**
     * Each call builds a new mapped LiveData; it emits nothing until a playlist has been
     * published, then refilters on every later change.
     */
    public LiveData<List<ChannelsInfo>> getChannelsByCategory(CategoryInfo category) {
        // Returns channels depending on groupId.
        return Transformations.map(channels, list -> filterByCategory(list, category));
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
        disposables.dispose();
        super.onCleared();
    }

    public void loadPlaylist(String path, Uri uri, String type) {
        // Each call starts a new parse without cancelling earlier ones, so the one that finishes
        // last sets the published values.
        final Disposable disposable = repository.parsePlaylist(path, uri, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(m3u -> publishResult(m3u),
                        throwable -> showError(throwable));
        disposables.add(disposable);
    }

    private void publishResult(M3uParser m3uParser) {
        // Result is set first, then channels, then categories, so observers of channels see a
        // parser already published.
        result.setValue(m3uParser);
        channels.setValue(m3uParser.channels);
        categories.setValue(m3uParser.categories);
    }

    private void showError(Throwable throwable) {
        // getLocalizedMessage can be null for an exception without a message, and then null is
        // published.
        errorMessage.setValue(throwable.getLocalizedMessage());
    }

    /**
     * Keeps input order, for example channels with group ids 1, 2, 1 and a category id of 1 yield
     * the first and third; no matches gives an empty list.
     */
    private List<ChannelsInfo> filterByCategory(List<ChannelsInfo> list, CategoryInfo category) {
        List<ChannelsInfo> filteredList = new ArrayList<>();
        for (ChannelsInfo channel : list) {
            if (channel.getGroupId() == category.getId()) {
                filteredList.add(channel);
            }
        }
        return filteredList;
    }

}
