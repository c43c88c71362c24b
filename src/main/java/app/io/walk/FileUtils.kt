package app.io.walk

import app.io.tree.FlowChain

import java.io.File

fun File.deleteRecursively(): Boolean {
    var result = true
    // Every file is tried, also after an earlier one could not be deleted.
    for (file in FileTreeWalker(FlowChain(this))) {
        // A file that is already gone counts the same as a successful delete.
        result = (file.delete() || !file.exists()) && result
    }
    return result
}
