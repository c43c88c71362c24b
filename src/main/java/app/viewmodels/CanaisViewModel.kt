package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.catalog.CategoryItem
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppSessionStore

/** Live categories and the channels of the selected category for the channel screen. */
class CanaisViewModel(application: Application) : AndroidViewModel(application) {
    val categories = MutableLiveData<List<LiveCategory>>()
    val loading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    var allStreams: List<LiveStream> = emptyList()

    /**
     * Only this class writes the channels; views observe the read-only LiveData.
     */
    private val channelsData = MutableLiveData<List<LiveStream>>()
    val channels: LiveData<List<LiveStream>> = channelsData

    /** The kids screen reads the live channels of the session (filled by KidsActivity first). */
    fun carregarListaKids() {
        allStreams = AppSessionStore.liveStreams
    }

    fun selectCategory(category: CategoryItem) {
        // Filters allStreams as last set. Before any load it is empty, so every category shows no
        // channels.
        channelsData.value = allStreams.filter { it.categoryId == category.categoryId }
    }
}
