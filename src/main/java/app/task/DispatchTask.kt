package app.task

import android.view.ViewGroup
import androidx.compose.runtime.x0_2
import app.collections.readonly.CollectionUtils2
import app.logging.LogHelper
import metadata.MetadataMap
import metadata.MetadataSink
import protocol.ControlAck
import protocol.InputMessage
import sentry.SentryInitializer
import app.session3.MediaSessionController
import slots.SlotEntry
import slots.SlotRecord
import store.MetadataStore
import text.TextValue
import tracking.ChangeKind
import tracking.ChangeRecord
import tracking.ComposeOwner
import tree.PropertyKey
import tree.PropertyKeys
import util.StringUtils
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Each kind expects its own target type (0 DetachableHolder, 1 SentryInitializer, 2 ComposeOwner,
 * 3 x0_2, anything else MediaSessionController); a mismatched target fails with
 * ClassCastException.
 */
class DispatchTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val it = target as DetachableHolder
                val view = it.view
                val parent = view.parent
                // A view with no parent, or one whose parent is not a ViewGroup, is left as it is.
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            1 -> { val s = target as SentryInitializer
                LogHelper.info(SentryInitializer::class.java.simpleName, "Retrying Sentry initialization, attempt ${s.attempt}")
                s.retry()
                }
            2 -> {
                val s = target as ComposeOwner
                val active = s.isActive()
                val previousEntries = s.previousEntries
                val applyingView = s.view
                // When inactive nothing runs: no events, no snapshot, and pendingUpdate is left
                // unchanged.
                if (active) {
                    applyingView.s(true)
                    // Maps keep their slots in groups of eight; a metadata byte below 0x80
                    // marks an occupied slot.
                    val previousKeys = previousEntries.b
                    val previousMetadata = previousEntries.a
                    // The final metadata word is never scanned; with fewer than two words there is
                    // nothing to visit.
                    val lastGroup = previousMetadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = previousMetadata[group]
                            // A group is skipped only when every byte has its high bit set and its
                            // low bit clear, so none of its slots can be occupied.
                            if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // Full groups scan 8 slots and the last group scans 7; for
                                // example, with lastGroup 3, group 2 gives 8 - 0 = 8 and group 3
                                // gives 8 - 1 = 7.
                                val count = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // The low byte belongs to the current slot; shifting by 8
                                    // below moves the next slot into place.
                                    if ((word and 0xffL) < 128L) {
                                        // Slot index is group * 8 + slot, so group 2, slot 5 reads
                                        // key 21.
                                        val disappearingKey = previousKeys[(group shl 3) + slot]
                                        // Each key missing from the current entries queues one
                                        // disappear record and posts one signal.
                                        if (!s.currentEntries().b(disappearingKey)) {
                                            s.pendingEvents.add(
                                                ChangeRecord(disappearingKey, s.eventTime, ChangeKind.VIEW_DISAPPEAR, null)
                                            )
                                            s.eventSignal.post(base.Unit.INSTANCE)
                                        }
                                    }
                                    word = word shr 8
                                }
                                // A short count only happens on the last group, so the scan ends
                                // there.
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                    // This runs after the disappear events and before any text updates.
                    s.reportChanges(applyingView.j().a(), s.previousRoot)

                    // Report text changes of the current entries
                    val currentEntries = s.currentEntries()
                    val currentKeys = currentEntries.b
                    val currentMetadata = currentEntries.a
                    val lastCurrentGroup = currentMetadata.size - 2
                    if (lastCurrentGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = currentMetadata[group]
                            if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((group - lastCurrentGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    if ((word and 0xffL) < 128L) {
                                        val key = currentKeys[(group shl 3) + slot]
                                        // The key comes from currentEntries, so a missing entry or
                                        // node there is treated as an error.
                                        val oldSlotEntry = previousEntries.d(key) as SlotRecord?
                                        val newSlotEntry = currentEntries.d(key) as SlotEntry?
                                        val node = newSlotEntry?.node
                                            ?: throw StringUtils.newException("no value for specified key")
                                        val id = node.id
                                        val values = node.properties.values
                                        val propertyKeys = values.b
                                        val propertyMetadata = values.a
                                        val lastPropertyGroup = propertyMetadata.size - 2
                                        // Without an earlier record there is nothing to compare
                                        // against.
                                        if (oldSlotEntry == null) {
                                            // A new entry reports its text as it is
                                            if (lastPropertyGroup >= 0) {
                                                var propertyGroup = 0
                                                while (true) {
                                                    var propertyWord = propertyMetadata[propertyGroup]
                                                    if ((propertyWord.inv() shl 7 and propertyWord and -0x7f7f7f7f7f7f7f80L)
                                                        != -0x7f7f7f7f7f7f7f80L
                                                    ) {
                                                        val propertyCount =
                                                            8 - ((propertyGroup - lastPropertyGroup).inv() ushr 31)
                                                        for (propertySlot in 0 until propertyCount) {
                                                            if ((propertyWord and 0xffL) < 128L) {
                                                                val propertyKey =
                                                                    propertyKeys[(propertyGroup shl 3) + propertySlot] as PropertyKey?
                                                                val textKey = PropertyKeys.TEXT
                                                                if (propertyKey == textKey) {
                                                                    // Only the first element of the text list is
                                                                    // reported; with no list the reported string is
                                                                    // "null".
                                                                    val list = values.g(textKey) as List<*>?
                                                                    s.updateText(
                                                                        id,
                                                                        (if (list != null) CollectionUtils2.elementOf(list) as TextValue? else null).toString()
                                                                    )
                                                                }
                                                            }
                                                            propertyWord = propertyWord shr 8
                                                        }
                                                        if (propertyCount != 8) {
                                                            break
                                                        }
                                                    }
                                                    if (propertyGroup == lastPropertyGroup) {
                                                        break
                                                    }
                                                    propertyGroup++
                                                }
                                            }
                                        } else {
                                            // A known entry reports its text only when it differs from before
                                            if (lastPropertyGroup >= 0) {
                                                var propertyGroup = 0
                                                while (true) {
                                                    var propertyWord = propertyMetadata[propertyGroup]
                                                    if ((propertyWord.inv() shl 7 and propertyWord and -0x7f7f7f7f7f7f7f80L)
                                                        != -0x7f7f7f7f7f7f7f80L
                                                    ) {
                                                        val propertyCount =
                                                            8 - ((propertyGroup - lastPropertyGroup).inv() ushr 31)
                                                        for (propertySlot in 0 until propertyCount) {
                                                            if ((propertyWord and 0xffL) < 128L) {
                                                                val propertyKey =
                                                                    propertyKeys[(propertyGroup shl 3) + propertySlot] as PropertyKey?
                                                                val textKey = PropertyKeys.TEXT
                                                                if (propertyKey == textKey) {
                                                                    val previousList =
                                                                        oldSlotEntry.properties.values.g(textKey) as List<*>?
                                                                    val previousText = if (previousList != null)
                                                                        CollectionUtils2.elementOf(previousList) as TextValue? else null
                                                                    val currentList = values.g(textKey) as List<*>?
                                                                    val currentText = if (currentList != null)
                                                                        CollectionUtils2.elementOf(currentList) as TextValue? else null
                                                                    // Texts are compared with equals, so an equal but
                                                                    // distinct TextValue sends no update.
                                                                    if (previousText != currentText) {
                                                                        s.updateText(id, currentText.toString())
                                                                    }
                                                                }
                                                            }
                                                            propertyWord = propertyWord shr 8
                                                        }
                                                        if (propertyCount != 8) {
                                                            break
                                                        }
                                                    }
                                                    if (propertyGroup == lastPropertyGroup) {
                                                        break
                                                    }
                                                    propertyGroup++
                                                }
                                            }
                                        }
                                    }
                                    word = word shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastCurrentGroup) {
                                break
                            }
                            group++
                        }
                    }

                    // Remember the current entries for the next comparison
                    previousEntries.a()
                    // Each current entry is stored under its own key as a SlotRecord, which
                    // becomes the baseline for the next run.
                    val entries = s.currentEntries()
                    val entryKeys = entries.b
                    val entryValues = entries.c
                    val entryMetadata = entries.a
                    val lastEntryGroup = entryMetadata.size - 2
                    if (lastEntryGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = entryMetadata[group]
                            if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((group - lastEntryGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    if ((word and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val key = entryKeys[index]
                                        // Keys and values share the same index.
                                        val entry = entryValues[index] as SlotEntry
                                        previousEntries.g(key, SlotRecord(entry.node, s.currentEntries()))
                                    }
                                    word = word shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastEntryGroup) {
                                break
                            }
                            group++
                        }
                    }
                    // The root and the pending flag are only updated after all three passes have
                    // finished.
                    s.previousRoot = SlotRecord(applyingView.j().a(), s.currentEntries())
                    s.pendingUpdate = false
                }
            }
            3 -> {
                val s = target as x0_2
                (s.c as AtomicReference<Any?>).set(null)
                var keys: Map<String, String>? = null
                // The mark is read and cleared while holding the lock on s. The write happens
                // after the lock is released, so the sink is not called under it.
                synchronized(s) {
                    val marked = s.b as AtomicMarkableReference<Any?>
                    if (marked.isMarked) {
                        keys = (marked.reference as MetadataMap).keys
                        marked.set(marked.reference, false)
                    }
                }
                // If the reference was unmarked, nothing is written.
                if (keys != null) {
                    val d = s.d as MetadataStore
                    (d.sink as MetadataSink).write(keys!!, d.id as String?, s.a)
                }
            }
            else -> {
                val s = target as MediaSessionController
                // The raised priority is not restored, so it stays on this thread after run
                // returns.
                Thread.currentThread().priority = 6
                LogHelper.debug("MediaSessionController", "Sending data channel test pong.")
                val ack = ControlAck(0)
                // The pong carries ControlAck(0) inside an InputMessage with type byte 7.
                s.sendRemoteControlEvent(
                    InputMessage(7.toByte(), ack)
                )
            }
        }
    }
}
