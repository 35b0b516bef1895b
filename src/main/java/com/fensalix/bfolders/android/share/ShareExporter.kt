/*
 * Turns stored items into text that other apps can read. Journal entries and tasks become
 * iCalendar documents, contacts become vCards, and any other item becomes an HTML detail page.
 * Each iCalendar export starts from createCalendar and adds one VJournal or VToDo per item, or one
 * per child for a journal or task list. It then serializes the result through calendarToString.
 * The component builders read item data through the caller's Transaction, so every public method
 * must be called while that transaction is open. Checked ical4j failures are rethrown as Error.
 */
package com.fensalix.bfolders.android.share

import com.fensalix.bfolders.android.forms.VCardBuilder
import com.fensalix.bfolders.app.FolderAppInitializer
import com.fensalix.bfolders.app.ItemTypeRegistry
import com.fensalix.bfolders.app.Platform
import com.fensalix.bfolders.app.TaskItemType
import com.fensalix.bfolders.app.TaskPriority
import com.fensalix.bfolders.app.TaskRepeat
import com.fensalix.bfolders.base.DateFormats
import com.fensalix.bfolders.binding.ObjectBinding
import com.fensalix.bfolders.forms.HtmlDetailRenderer
import com.fensalix.db.Transaction

import java.io.IOException
import java.io.StringWriter
import java.text.ParseException

import net.fortuna.ical4j.data.CalendarOutputter
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.ComponentList
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.PropertyList
import net.fortuna.ical4j.model.Recur
import net.fortuna.ical4j.model.component.CalendarComponent
import net.fortuna.ical4j.model.component.VJournal
import net.fortuna.ical4j.model.component.VToDo
import net.fortuna.ical4j.model.property.CalScale
import net.fortuna.ical4j.model.property.Completed
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Due
import net.fortuna.ical4j.model.property.LastModified
import net.fortuna.ical4j.model.property.Priority
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Version
import net.fortuna.ical4j.model.property.Created
import net.fortuna.ical4j.validate.ValidationException
import net.fortuna.ical4j.validate.DefaultCalendarValidatorFactory

/**
 * Converts B-Folders items to iCal, vCard or HTML strings for sharing.
 */
object ShareExporter {

    // -------------------------------------------------------------------------
    // Calendar helpers
    // -------------------------------------------------------------------------

    private fun createCalendar(): Calendar {
        // Starts with empty property and component lists plus ical4j's default validator. The
        // three header properties below are added on every call, so every exported calendar
        // carries the same header.
        val cl = Calendar(PropertyList(), ComponentList<CalendarComponent>(), DefaultCalendarValidatorFactory().newInstance())
        // PRODID and VERSION are the two properties iCalendar requires on every calendar object.
        // CALSCALE GREGORIAN states the default scale explicitly.
        cl.properties.add(ProdId("-//ExampleVendor//B-Folders//EN"))
        cl.properties.add(Version.VERSION_2_0)
        cl.properties.add(CalScale.GREGORIAN)
        return cl
    }

    /**
     * Maps one journal entry to a VJournal. Created, last-modified and start time are all written
     * as date-time values built from millisecond timestamps. jla:when is read without a presence
     * check, so each entry is expected to carry it.
     */
    private fun journalEntryComponent(tx: Transaction, item: Any): VJournal {
        val cp = VJournal()
        // The UID is the transaction's unique ID for the item, turned into text.
        cp.properties.add(Uid(tx.getUniqueID(item).toString()))
        val createdMillis = FolderAppInitializer.getCreatedTime(item, tx)
        cp.properties.add(Created(DateTime(createdMillis)))
        val modifiedMillis = tx.getModificationTime(item)
        cp.properties.add(LastModified(DateTime(modifiedMillis)))
        val whenMillis = tx.getPropertyAsLong(item, "jla:when")
        cp.properties.add(DtStart(DateTime(whenMillis)))
        val title = tx.getPropertyAsText(item, "jlas:title")
        cp.properties.add(Summary(title))
        // A note is exported only when the item has the jla:HasNote mixin. Without the mixin, no
        // DESCRIPTION property is written, even if a note property exists.
        if (tx.hasMixin(item, "jla:HasNote")) {
            val note = tx.getPropertyAsText(item, "jlas:note")
            cp.properties.add(Description(note))
        }
        return cp
    }

    /**
     * Maps one task to a VToDo. Unlike journal entries, start and due are optional and are written
     * as date-only values, while the completion time keeps a full date-time. Status, recurrence
     * and priority are written for every task.
     */
    private fun taskComponent(tx: Transaction, timeContext: DateFormats, item: Any): VToDo {
        val task = VToDo()
        task.properties.add(Uid(tx.getUniqueID(item).toString()))
        val createdMillis = FolderAppInitializer.getCreatedTime(item, tx)
        task.properties.add(Created(DateTime(createdMillis)))
        val modifiedMillis = tx.getModificationTime(item)
        task.properties.add(LastModified(DateTime(modifiedMillis)))
        val title = tx.getPropertyAsText(item, "jlas:title")
        task.properties.add(Summary(title))
        if (tx.hasMixin(item, "jla:HasNote")) {
            val note = tx.getPropertyAsText(item, "jlas:note")
            task.properties.add(Description(note))
        }
        if (tx.hasProperty(item, "jla:start")) {
            val startMillis = tx.getPropertyAsLong(item, "jla:start")
            task.properties.add(DtStart(Date(startMillis)))
        }
        if (tx.hasProperty(item, "jla:due")) {
            val dueMillis = tx.getPropertyAsLong(item, "jla:due")
            task.properties.add(Due(Date(dueMillis)))
        }
        if (tx.hasProperty(item, "jla:completed")) {
            val completedMillis = tx.getPropertyAsLong(item, "jla:completed")
            task.properties.add(Completed(DateTime(completedMillis)))
        }
        // Status follows the task state computed with the time context, not the presence of
        // jla:completed, so these two properties are not tied together here.
        val taskState = TaskItemType.getInstance().getTaskState(tx, item, timeContext)
        if (taskState.isFinished) {
            task.properties.add(Status.VTODO_COMPLETED)
        } else {
            task.properties.add(Status.VTODO_NEEDS_ACTION)
        }
        // Each repeat setting becomes at most one RRULE, and NEVER adds none. The simple
        // frequencies pass -1 as the count, so no fixed number of occurrences is set.
        when (TaskItemType.getInstance().getRepeat(tx, item)) {
            TaskRepeat.NEVER -> { /* no RRULE */ }
            TaskRepeat.EVERY_DAY -> task.properties.add(RRule(Recur("DAILY", -1)))
            TaskRepeat.EVERY_WORKDAY -> {
                // Restricting the rule to workdays needs BYDAY, so this rule is parsed from a
                // string. The parsing constructor declares ParseException; since the rule text is
                // constant, that exception is rethrown as Error.
                try {
                    task.properties.add(RRule(Recur("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR;WKST=MO")))
                } catch (e: ParseException) {
                    throw Error(e)
                }
            }
            TaskRepeat.EVERY_WEEK -> task.properties.add(RRule(Recur("WEEKLY", -1)))
            TaskRepeat.EVERY_MONTH -> task.properties.add(RRule(Recur("MONTHLY", -1)))
            TaskRepeat.EVERY_YEAR -> task.properties.add(RRule(Recur("YEARLY", -1)))
            else -> throw AssertionError()
        }
        // The five levels map onto the iCalendar priority scale, where 1 is highest; for example,
        // NORMAL becomes 3. Priority 0 (undefined), 4 to 6 and 8 are never produced.
        val priorityValue = when (TaskItemType.getInstance().getPriority(tx, item)) {
            TaskPriority.VERY_HIGH -> 1
            TaskPriority.HIGH -> 2
            TaskPriority.NORMAL -> 3
            TaskPriority.LOW -> 7
            TaskPriority.VERY_LOW -> 9
            else -> throw AssertionError()
        }
        task.properties.add(Priority(priorityValue))
        return task
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    fun journalToIcal(tx: Transaction, timeContext: DateFormats, journal: Any): String {
        // Exports every direct child of the journal as its own VJournal in one calendar. An empty
        // journal yields a calendar holding only the header properties.
        val calendar = createCalendar()
        for (child in tx.getItemsAsList(journal)) {
            calendar.components.add(journalEntryComponent(tx, child))
        }
        return calendarToString(calendar)
    }

    /**
     * Single-entry variant: one calendar holding one VJournal.
     */
    fun journalEntryToIcal(tx: Transaction, timeContext: DateFormats, journalEntry: Any): String {
        val calendar = createCalendar()
        calendar.components.add(journalEntryComponent(tx, journalEntry))
        return calendarToString(calendar)
    }

    /**
     * One task, one VToDo, in its own calendar.
     */
    fun taskToIcal(tx: Transaction, timeContext: DateFormats, taskItem: Any): String {
        val calendar = createCalendar()
        calendar.components.add(taskComponent(tx, timeContext, taskItem))
        return calendarToString(calendar)
    }

    /**
     * Each direct child of the list becomes a VToDo. Children are not type-checked before
     * taskComponent reads them as tasks.
     */
    fun taskListToIcal(tx: Transaction, timeContext: DateFormats, taskList: Any): String {
        val calendar = createCalendar()
        for (child in tx.getItemsAsList(taskList)) {
            calendar.components.add(taskComponent(tx, timeContext, child))
        }
        return calendarToString(calendar)
    }

    /**
     * Binds the contact and registers its type group in the transaction. It then looks up the
     * Android form for the group's primary type, and VCardBuilder renders that form as vCard text.
     */
    fun contactToVcard(
        controller: com.fensalix.bfolders.base.BaseController,
        tx: Transaction,
        timeContext: DateFormats,
        contact: Any,
    ): String {
        val binding = ObjectBinding(controller, contact, false)
        val typeGroup = binding.addTypeGroup(tx)
        val type = ItemTypeRegistry.getItemType(typeGroup.primaryType)
        val platform = Platform.ANDROID
        val form = type.getForm(platform)
        val builder = VCardBuilder(binding, controller, platform)
        return builder.toVCard(form, typeGroup, type, timeContext, tx)
    }

    /**
     * Renders any item as an HTML detail page for the Android platform. ShareSheetRunnable uses
     * this for every type that has no calendar or vCard mapping.
     */
    fun renderItemHtml(
        controller: com.fensalix.bfolders.base.BaseController,
        tx: Transaction,
        timeContext: DateFormats,
        item: Any,
    ): String {
        val binding = ObjectBinding(controller, item, false)
        val renderer = HtmlDetailRenderer(binding, controller, Platform.ANDROID)
        return renderer.renderHtml(item, timeContext, tx)
    }

    /**
     * The false argument turns validation off, so components are written without being validated
     * first. ValidationException and IOException are still declared by output, and both are
     * rethrown as Error.
     */
    private fun calendarToString(calendar: Calendar): String {
        val writer = StringWriter()
        val outputter = CalendarOutputter(false)
        return try {
            outputter.output(calendar, writer)
            writer.toString()
        } catch (e: ValidationException) {
            throw Error(e)
        } catch (e: IOException) {
            throw Error(e)
        }
    }
}
