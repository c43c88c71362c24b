package app.io.walk

import java.io.File

/** Node that is used to store the traversal state of a directory to the [FileTreeWalker] stack. */
internal abstract class WalkNode(val root: File) {
    /**
     * Returns next sibling of this node in order of [this]'s directory or
     * `null` if there are no more siblings left.
     */
    abstract fun next(): File?
}
