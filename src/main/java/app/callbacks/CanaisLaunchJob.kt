/*
 * Starts canaisFlowsLoad in the view model's scope and returns at once, leaving the load tied to
 * the view model's lifetime.
 */
package app.callbacks

import androidx.lifecycle.viewModelScope
import com.example.unitv.activities.CanaisActivity
import kotlinx.coroutines.launch

suspend fun canaisLaunchJob(activity: CanaisActivity) {
    val viewModel = activity.viewModel
    viewModel.viewModelScope.launch {
                                canaisFlowsLoad(viewModel)
                            }
}
