/*
 * Scans one or more root views into shared JSON arrays of elements, texts and special elements,
 * running three passes per root. First a ViewHierarchyNode tree is built from the live view
 * hierarchy, and each included view is recorded as visited. Then, on the main thread, each node's
 * view is passed to ViewTraverser.traverse, and child nodes whose view is not visible are pruned.
 * Finally the pruned tree is walked to write JSON, and each root adds its output to the same
 * arrays.
 */
package sdk.pendo.io.ui

import android.view.View
import android.view.ViewGroup
import config.ScanConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import sdk.pendo.io.views.ViewTraverser

class ScreenDataHelperSynchronizedScan(
    fragmentsInfoList: ArrayList<FragmentInfo>,
    scanConfig: ScanConfig?,
    scanForElements: Boolean,
    scanForSpecialElements: Boolean,
    scanForTextElements: Boolean,
    shouldMaskTextElements: Boolean
) : ScreenDataHelper(
    fragmentsInfoList,
    scanConfig,
    scanForElements,
    scanForSpecialElements,
    scanForTextElements,
    shouldMaskTextElements
) {
    /**
     * The root node is traversed and kept even when its view is not visible, but in that case none
     * of its children are traversed or pruned.
     */
    private suspend fun addTouchListenersToVisibleViewsRemoveNonVisibleViewsWrapper(rootNode: ViewHierarchyNode) {
        val view = rootNode.view ?: return
        ViewTraverser.traverse(view)
        if (!view.isNotVisible()) {
            addTouchListenersToVisibleViewsRemoveNonVisibleViewsRecursive(rootNode)
        }
    }

    private suspend fun addTouchListenersToVisibleViewsRemoveNonVisibleViewsRecursive(node: ViewHierarchyNode) {
        val iterator = node.children.iterator()
        while (iterator.hasNext()) {
            val child = iterator.next()
            // A child whose view is null stays in the tree without being traversed, and the
            // collect pass later returns early for it.
            val root = child.view ?: continue
            ViewTraverser.traverse(root)

            if (root.isNotVisible()) {
                // Removing through the iterator allows pruning while iterating, and dropping the
                // child drops its whole subtree, so its descendants are neither traversed nor
                // collected.
                iterator.remove()
                continue
            }

            addTouchListenersToVisibleViewsRemoveNonVisibleViewsRecursive(child)
        }
    }

    private suspend fun synchronizedScreenDataScan(
        root: View,
        visitedViews: MutableSet<View>,
        scannedElementsJsonArray: JSONArray,
        scannedTextsJsonArray: JSONArray,
        scannedSpecialElementsJsonArray: JSONArray,
        screenName: String
    ) {
        // If the root is skipped, this root adds nothing to any array.
        val rootNode = buildViewTree(root, visitedViews) ?: return

        // Touch listeners are attached on the main thread
        withContext(Dispatchers.Main.immediate) {
            addTouchListenersToVisibleViewsRemoveNonVisibleViewsWrapper(rootNode)
        }

        collectDataForVisibleViewsRecursive(
            rootNode,
            visitedViews,
            scannedElementsJsonArray,
            scannedTextsJsonArray,
            scannedSpecialElementsJsonArray,
            screenName
        )
    }

    /**
     * Views already in visitedViews are not descended into again, so a view reachable along two
     * paths appears only once, under whichever parent reaches it first in traversal order.
     */
    private fun buildViewTree(root: View?, visitedViews: MutableSet<View>): ViewHierarchyNode? {
        if (root.shouldSkip()) return null
        
        val node = ViewHierarchyNode(root!!)
        visitedViews.add(root)

        if (root is ViewGroup && root.childCount > 0) {
            val childRange = ViewTraverser.getChildRange(root)
            val start = childRange.first
            val end = childRange.last
            val step = childRange.step
            var i = start
            // The condition handles both directions of the range; for example, a range 4 downTo 0
            // with step -1 visits children 4, 3, 2, 1, 0.
            while ((step > 0 && i <= end) || (step < 0 && i >= end)) {
                val child = root.getChildAt(i)
                if (!visitedViews.contains(child)) {
                    val childNode = buildViewTree(child, visitedViews)
                    if (childNode != null) node.addChild(childNode)
                }
                if (i == end) break
                i += step
            }
        }

        return node
    }

    /**
     * Texts and special elements are collected for every node, whether or not it is a ViewGroup;
     * only the element tree is shaped by the hierarchy.
     */
    private suspend fun collectDataForVisibleViewsRecursive(
        node: ViewHierarchyNode,
        visitedViews: MutableSet<View>,
        jsonArray: JSONArray,
        scannedTextsJsonArray: JSONArray,
        scannedSpecialElementsJsonArray: JSONArray,
        screenName: String
    ) {
        val root = node.view ?: return

        collectDataForVisibleView(root, scannedTextsJsonArray, scannedSpecialElementsJsonArray, screenName)

        val nodeJsonObject = JSONObject()
        collectViewProperties(root, nodeJsonObject)

        if (root !is ViewGroup) {
            nodeJsonObject.addNodeToArray(jsonArray)
            return
        }

        val childrenJsonArray = JSONArray()
        // Each child is written into the array returned by createChildArray, which is built from
        // the shared childrenJsonArray and the parent's array.
        for (childNode in node.children) {
            val newJsonArray = nodeJsonObject.createChildArray(childrenJsonArray, jsonArray)
            collectDataForVisibleViewsRecursive(
                childNode,
                visitedViews,
                newJsonArray,
                scannedTextsJsonArray,
                scannedSpecialElementsJsonArray,
                screenName
            )
        }

        // The children are attached before the node is added, so a parent enters jsonArray only
        // after its whole subtree has been written.
        appendChildren(childrenJsonArray, nodeJsonObject)
        nodeJsonObject.addNodeToArray(jsonArray)
    }

    override suspend fun searchForScreenSpecialViewElementsAndTextsForMultipleRoots(
        rootViews: Set<View>,
        elementsJsonArray: JSONArray,
        scannedTextElementsJsonArray: JSONArray,
        scannedSpecialElementsJsonArray: JSONArray,
        screenName: String
    ) {
        for (potentialRoot in rootViews) {
            // A fresh visited set per root means a view under two roots can be scanned once for
            // each.
            val visitedViews = mutableSetOf<View>()
            synchronizedScreenDataScan(
                potentialRoot,
                visitedViews,
                elementsJsonArray,
                scannedTextElementsJsonArray,
                scannedSpecialElementsJsonArray,
                screenName
            )
        }
    }
}
