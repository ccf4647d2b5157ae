#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: blank placeholder art (one flat
half-transparent grey, sized as the drawing code implies), the .bmi archives ResourceReader reads,
the heroes' .ani files SpriteAnimation.load reads, and silent music and sounds.
The texts (.bmt) are written by hand. Run: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
HEROES = ['mengde', 'wenyuan', 'yuanrang', 'zhongkang', 'zhongda', 'xuande', 'yunchang', 'yide', 'kongming',
          'zilong', 'zhongmou', 'gongjin', 'gongfu', 'xiaoqiao', 'zijing', 'fengxian', 'diaochan']
FACE = (40, 48)

def png(w, h):
    row = b'\0' + bytes((128, 128, 128, 128)) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))

def bmi(name, entries):
    # header: skipped byte, count, cipher mode 0, key, cipher start/end; then per entry 32 chars, size, offset
    entries = sorted(entries.items())  # loaders read forward, in name order
    pos = 1 + 4 + 1 + 1 + 4 + 4 + len(entries) * (32 * 2 + 4 + 8)
    head, body = struct.pack('>bibbii', 0, len(entries), 0, 0, 0, 0), b''
    for entry, size in entries:
        data = png(*size)
        head += (entry + '.png').ljust(32).encode('utf-16-be') + struct.pack('>iq', len(data), pos + len(body))
        body += data
    write(name, head + body)

def ani():
    # one frame, the whole face; 14 sequences (ModeTables picks up to index 13), each one part above the seat
    data = struct.pack('>i4i', 1, 0, 0, *FACE) + struct.pack('>i', 14)
    for _ in range(14):
        data += struct.pack('>i4i', 1, 0, 0, -120, 0)
    return data

def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)

os.makedirs(OUT, exist_ok=True)
for name, size in {'logo_m': (44, 44), 'logo_s': (40, 40), 'logo_c': (44, 44), 'logo_g': (136, 100), 'logo_bg': (240, 320),
                   'logo_t1': (48, 30), 'logo_t2': (48, 30), 'logo_up': (50, 50), 'logo_middle': (50, 50),
                   'logo_down': (50, 50), 'logo_ask': (240, 59), 'exit_bg': (240, 320)}.items():
    write(name + '.png', png(*size))
bmi('res_cover.bmi', {'cg_else': (70, 40), 'cg_role_body': (360, 43), 'cg_role_down': (112, 28), 'cg_role_head': (62, 36),
                      'cover_background': (240, 320), 'cover_board': (128, 48), 'cover_caption1': (234, 40),
                      'cover_caption2': (180, 40), 'cover_text': (98, 108)})
bmi('res_effect.bmi', {'effect_card_bomb': (60, 60), 'effect_card_king': (72, 72), 'effect_number': (60, 7)})
bmi('res_else.bmi', {'else_arrow': (24, 18), 'else_board_head': (68, 12), 'else_frame': (12, 4), 'else_head_luan': (96, 60),
                     'else_head_shu': (240, 60), 'else_head_wei': (240, 60), 'else_head_wu': (240, 60),
                     'else_menu_text': (98, 72), 'else_name': (36, 187), 'else_options_text': (36, 126),
                     'else_return': (16, 15), 'else_table': (240, 320), 'else_updown': (9, 6), 'else_word_result': (112, 60)})
roles = {}
for hero in HEROES:
    roles['role_%s_body' % hero], roles['role_%s_face' % hero] = (45, 70), FACE
    write('ani_%s.ani' % hero, ani())
bmi('res_role.bmi', roles)
bmi('res_select.bmi', {'select_arrow': (20, 9), 'select_free_preview': (728, 130), 'select_free_word1': (33, 11),
                       'select_free_word2': (36, 12), 'select_map_all': (194, 140), 'select_map_board': (70, 30),
                       'select_map_city': (115, 24), 'select_map_number': (60, 8), 'select_map_over': (23, 24),
                       'select_map_shu': (80, 90), 'select_map_wei': (150, 60), 'select_map_word': (232, 44),
                       'select_map_wu': (120, 90), 'select_mode_board': (82, 92), 'select_mode_button': (62, 24),
                       'select_mode_word': (49, 117)})
bmi('res_ui.bmi', {'card_back': (28, 39), 'card_body': (168, 39), 'card_deal': (16, 20), 'card_npc': (38, 25),
                   'card_value': (104, 32), 'ui_board1': (70, 40), 'ui_board2': (32, 22), 'ui_cursor1': (40, 13),
                   'ui_cursor2': (10, 8), 'ui_desk1': (120, 89), 'ui_desk2': (120, 89), 'ui_dialog_arrow': (10, 6),
                   'ui_dialog_bottom': (7, 5), 'ui_dialog_top': (7, 5), 'ui_lord': (12, 12), 'ui_menu': (30, 12),
                   'ui_number': (104, 10), 'ui_score_board': (88, 130), 'ui_score_text': (120, 12), 'ui_skill': (24, 8),
                   'ui_word1': (40, 10), 'ui_word2': (41, 8), 'ui_word3': (216, 11)})
# maps 1..4: quick and free mode's, and a story city's (ItemType.mapNumber)
maps = {}
for n in range(1, 5):
    maps['map%d' % n], maps['map%d_bottom' % n], maps['map%d_side' % n] = (240, 320), (120, 46), (120, 105)
bmi('res_map.bmi', maps)
# silence: a MIDI file of one empty track half a second long, and a tenth of a second of 8 kHz 8-bit PCM
midi = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', 4) + b'\x60\xff\x2f\x00'
for name in ('music_main', 'music_win', 'music_lose', 'music_logo'):
    write(name + '.mid', midi)
pcm = b'\x80' * 800
wav = b'RIFF' + struct.pack('<i', 36 + len(pcm)) + b'WAVEfmt ' + struct.pack('<ihhiihh', 16, 1, 1, 8000, 8000, 1, 8) \
      + b'data' + struct.pack('<i', len(pcm)) + pcm
for name in ('sound_attack', 'sound_bomb'):
    write(name + '.wav', wav)
