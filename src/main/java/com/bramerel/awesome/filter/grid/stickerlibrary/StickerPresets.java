package com.bramerel.awesome.filter.grid.stickerlibrary;

import com.editlab.photo.editor.studio.R;

/**
 * Sticker images of the built-in groups, one row per nav row of StickerGalleryFragment, in the
 * same order: accessory, cat face, dog face, emoji, monster, glasses, hat, flower crown, rainbow,
 * text, others.
 */
public class StickerPresets {
    public static int[][] stickerIds = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3}
    };
}
