/*
 * Holds Compose UI fragments as lambda-valued properties, so the models screen can pass them
 * straight into slot parameters. topBar places topBarTitle inside a TopAppBar with surface-variant
 * colors. engineCard shows a memory icon beside two lines of fixed text, and downloadButtonContent
 * lays out an icon and a label. Nothing is stored between calls, and every color and text style is
 * read from MaterialTheme during composition, so the fragments follow whatever theme wraps the
 * caller.
 */
package com.rendanix.ai.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the models screen: top bar, engine info card and download button content.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ModelsScreenParts {
  /**
   * The title is read from [topBarTitle] only when this lambda runs, not when the object
   * initializes, so declaring it further down still works.
   */
  internal val topBar: @Composable () -> Unit = {
    TopAppBar(
      title = topBarTitle,
      colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        titleContentColor = MaterialTheme.colorScheme.onSurfaceVariant
      )
    )
  }

  /**
   * Kept as its own property so topBar can hand it directly to the title slot.
   */
  internal val topBarTitle: @Composable () -> Unit = {
    Text(text = "Model Management", fontWeight = FontWeight.Bold)
  }

  /**
   * The ColumnScope receiver lets this be invoked only inside a column-like scope. Its own Row
   * does the layout, and the onPrimaryContainer text colors are meant to contrast with a
   * primaryContainer background.
   */
  internal val engineCard: @Composable ColumnScope.() -> Unit = {
    Row(
      modifier = Modifier.padding(16.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      // A null description makes accessibility services skip the icon, while the title beside it
      // carries the meaning.
      Icon(
        imageVector = Icons.Default.Memory,
        contentDescription = null,
        modifier = Modifier.size(36.dp),
        tint = MaterialTheme.colorScheme.primary
      )
      Column {
        Text("On-Device Neural Engine",
          color = MaterialTheme.colorScheme.onPrimaryContainer,
          fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(2.dp))
        // The first parameter of copy is alpha, so 0.8f dims the subtitle relative to the title.
        Text(
          text = "TFLite / XNNPACK optimized models running locally.",
          color = MaterialTheme.colorScheme.onPrimaryContainer.copy(0.8f),
          style = MaterialTheme.typography.bodySmall
        )
      }
    }
  }

  /**
   * The RowScope receiver lets the caller's row place the 16dp icon, the 6dp gap and the label
   * side by side.
   */
  internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.CloudDownload,
      contentDescription = null,
      modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text("Download")
  }
}
