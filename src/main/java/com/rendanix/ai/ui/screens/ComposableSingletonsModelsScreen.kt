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
import androidx.compose.ui.unit.Dp

/**
 * Shared composable lambdas used by the models screen: top bar, engine info card and download button content.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object `ComposableSingletons$ModelsScreenKt` {
  /**
   * The title is read from `lambda$1116003188` only when this lambda runs, not when the object
   * initializes, so declaring it further down still works.
   */
  internal val `lambda$_1274787656`: @Composable () -> Unit = {
    TopAppBar(
      title = `lambda$1116003188`,
      colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
        titleContentColor = MaterialTheme.colorScheme.onSurfaceVariant
      )
    )
  }

  internal val `lambda$1116003188`: @Composable () -> Unit = {
    Text(text = "Model Management", fontWeight = FontWeight.Bold)
  }

  /**
   * The ColumnScope receiver means this can only be passed where Column-scoped content is
   * expected.
   */
  internal val `lambda$_654320933`: @Composable ColumnScope.() -> Unit = {
    Row(
      modifier = Modifier.padding(Dp(16.0f)),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(Dp(12.0f))
    ) {
      // A null description makes the icon decorative for accessibility; the texts beside it carry
      // the meaning.
      Icon(
        imageVector = Icons.Default.Memory,
        contentDescription = null,
        modifier = Modifier.size(Dp(36.0f)),
        tint = MaterialTheme.colorScheme.primary
      )
      Column {
        Text("On-Device Neural Engine",
          color = MaterialTheme.colorScheme.onPrimaryContainer,
          fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(Dp(2.0f)))
        Text(
          text = "TFLite / XNNPACK optimized models running locally.",
          color = MaterialTheme.colorScheme.onPrimaryContainer.copy(0.8f),
          style = MaterialTheme.typography.bodySmall
        )
      }
    }
  }

  /**
   * The RowScope receiver fits a button's content slot. The icon has no description because the
   * "Download" text labels the button.
   */
  internal val `lambda$419298044`: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Default.CloudDownload,
      contentDescription = null,
      modifier = Modifier.size(Dp(16.0f))
    )
    Spacer(Modifier.width(Dp(6.0f)))
    Text("Download")
  }
}
