package com.example.flankeruav.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultPrintingRepositoryTest {
    @Test
    fun updatePartFieldRules() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val repo = DefaultPrintingRepository(context, DefaultAuthRepository())
        repo.loadData()
        val id = repo.printingParts.value.first().id
        assertTrue(repo.updatePartField(id, "name", "Nose Cone").isSuccess)
        // A numeric field takes any Number: the Int becomes a Double.
        assertTrue(repo.updatePartField(id, "cg_x_mm", 7).isSuccess)
        val before = repo.printingParts.value
        // An unknown field name changes nothing, yet still reports success.
        assertTrue(repo.updatePartField(id, "colour", "red").isSuccess)
        assertEquals(before, repo.printingParts.value)
        // The changes were stored: a fresh repository reads them back.
        val reread = DefaultPrintingRepository(context, DefaultAuthRepository()).apply { loadData() }
        val part = reread.printingParts.value.first()
        assertEquals("Nose Cone", part.name)
        assertEquals(7.0, part.cg_x_mm, 0.0)
    }
}
