package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.EqualizerHelper;

/**
 * Turns the equalizer on or off and picks its preset: the custom setting or one of the device's
 * presets. The player applies each change to its audio session.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setTitle(R.string.equalizer);
        EqualizerHelper equalizer = EqualizerHelper.getInstance(this);

        SwitchCompat enabledSwitch = (SwitchCompat) findViewById(R.id.equalizer_enabled);
        RadioGroup presets = (RadioGroup) findViewById(R.id.equalizer_presets);
        String[] names = equalizer.getPresetNameList();
        // button ids are the preset numbers: 0 custom, n the device's preset n-1
        for (int preset = 0; preset <= names.length; preset++) {
            RadioButton button = new RadioButton(this);
            button.setId(preset);
            button.setText(preset == 0 ? getString(R.string.equ_custom) : names[preset - 1]);
            presets.addView(button);
        }
        presets.check(Math.min(equalizer.getCurrentPreset(), names.length));
        enabledSwitch.setChecked(equalizer.isEnabled());

        enabledSwitch.setOnCheckedChangeListener((view, checked) -> {
            equalizer.setEnabled(checked);
            apply();
        });
        presets.setOnCheckedChangeListener((group, checkedId) -> {
            equalizer.setCurrentPreset(checkedId);
            apply();
        });
    }

    private void apply() {
        BackgroundRunner.run(MusicServiceClient::reloadEffects);
    }
}
