/*
 * Draws one row of a lazy list of BLE devices: the device's name, then its MAC and signal strength
 * in dBm, followed by a divider. Tapping the row asks the view model to connect to that MAC and
 * then runs the dismiss callback. The lazy list passes the index, and the row reads that index
 * from the captured items list.
 */
package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.brasavan.gravador.mobile.reader.BleDevice

class DeviceItemContent(
  private val items: List<BleDevice>,
  private val vm: AppViewModel,
  private val onDismiss: () -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    // Indexing a List throws when i is out of range, so the list's item count must not exceed
    // items.size.
    val item = items[i]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
              vm.connect(item.mac)
              // Runs after the connect request on every tap, so the caller's close logic follows
              // the connection attempt.
              onDismiss()
            }
            .padding(vertical = 10.dp),
    ) {
      // A device with a null name shows the placeholder text rather than an empty line.
      Text(
          text = item.name ?: "(sem nome)",
          style = MaterialTheme.typography.bodyLarge,
      )
      Text(
          text = "${item.mac} · ${item.rssi} dBm",
          style = MaterialTheme.typography.bodySmall,
      )
    }
    HorizontalDivider()
  }
}
