-- iaskdocnew.db: build with python3 src/main/sql/build_db.py
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE memberinfo (mid TEXT, muid TEXT, createTime TEXT);
CREATE TABLE keshiitem (itemid INTEGER PRIMARY KEY, keshicode TEXT, keshiname TEXT, itemcode TEXT, itemname TEXT);
CREATE TABLE favorite (objectID INTEGER PRIMARY KEY, oid TEXT, objectname TEXT, objectType TEXT, favoriteName TEXT, createTime TEXT);
CREATE TABLE zixuninfo (itemid INTEGER PRIMARY KEY, oid TEXT, zixunleibie TEXT, zixuntime TEXT, zixunyiyuan TEXT);
CREATE TABLE city (province_name TEXT, city_name TEXT, areacode INTEGER, areacodeseq INTEGER, cityseq INTEGER);
CREATE TABLE zice (typeid INTEGER, questionid INTEGER, questionname TEXT);
CREATE TABLE ziceoptions (typeid INTEGER, questionid INTEGER, option TEXT, score INTEGER);
CREATE TABLE ziceresult (typeid INTEGER, minscore INTEGER, maxscore INTEGER, result TEXT);

-- region picker: provinces ordered by areacode, areacodeseq; cities by cityseq
INSERT INTO city VALUES
('北京市','北京市',1,1,1),('上海市','上海市',1,2,1),('天津市','天津市',1,3,1),('重庆市','重庆市',1,4,1),
('河北省','石家庄市',2,1,1),('河北省','唐山市',2,1,2),('河北省','保定市',2,1,3),
('山西省','太原市',2,2,1),('山西省','大同市',2,2,2),('山西省','运城市',2,2,3),
('山东省','济南市',3,1,1),('山东省','青岛市',3,1,2),('山东省','烟台市',3,1,3),
('江苏省','南京市',3,2,1),('江苏省','苏州市',3,2,2),('江苏省','无锡市',3,2,3),
('浙江省','杭州市',3,3,1),('浙江省','宁波市',3,3,2),('浙江省','温州市',3,3,3),
('广东省','广州市',4,1,1),('广东省','深圳市',4,1,2),('广东省','珠海市',4,1,3),('广东省','佛山市',4,1,4),('广东省','东莞市',4,1,5),
('河南省','郑州市',5,1,1),('河南省','洛阳市',5,1,2),('河南省','开封市',5,1,3),
('四川省','成都市',6,1,1),('四川省','绵阳市',6,1,2),('四川省','南充市',6,1,3);

-- self-tests. Options: questionid 100 = shared yes/no (types 1-5,8,10,11 except 6,7);
-- types 6,7: per question; types 9,12: questionid 0 of the type.
INSERT INTO ziceoptions VALUES (0,100,'是',1),(0,100,'否',0);

-- 1 白带: sum 0..5
INSERT INTO zice VALUES (1,1,'白带量是否比平时明显增多？'),(1,2,'白带颜色是否发黄、发绿或呈灰白色？'),
(1,3,'白带是否呈豆腐渣样、泡沫状或脓性？'),(1,4,'白带是否有腥臭味或其他异味？'),(1,5,'是否伴有外阴瘙痒或灼热感？');
INSERT INTO ziceresult VALUES (1,0,0,'您的白带情况正常。请继续保持外阴清洁干燥，穿棉质内裤，勤换洗。'),
(1,1,2,'您的白带有轻度异常，可能与劳累、月经前后激素变化或轻度炎症有关。建议注意休息和卫生，如持续不缓解请做白带常规检查。'),
(1,3,5,'您的白带明显异常，可能患有阴道炎（如霉菌性、滴虫性或细菌性阴道炎）或宫颈炎。建议尽快到妇科就诊，查明病因后对症治疗。');

-- 2 宫颈糜烂: any yes -> 1
INSERT INTO zice VALUES (2,1,'白带是否增多、发黄或呈脓性？'),(2,2,'性生活后是否有少量出血？'),
(2,3,'是否经常腰骶部酸痛、下腹坠胀？'),(2,4,'非月经期是否有少量阴道出血？');
INSERT INTO ziceresult VALUES (2,0,0,'您暂无宫颈糜烂的典型表现。建议已婚女性每年做一次妇科检查和宫颈筛查。'),
(2,1,1,'您有宫颈糜烂（宫颈柱状上皮异位）或宫颈炎的相关症状。建议到妇科做检查及宫颈癌筛查（TCT、HPV），在医生指导下治疗。');

-- 3 怀孕: sum 0..5
INSERT INTO zice VALUES (3,1,'月经是否推迟一周以上仍未来潮？'),(3,2,'近期是否有未采取避孕措施的性生活？'),
(3,3,'是否出现恶心、呕吐（尤其是早晨）？'),(3,4,'是否感到乳房胀痛、乳头敏感？'),(3,5,'是否容易疲倦嗜睡、小便次数增多？');
INSERT INTO ziceresult VALUES (3,0,0,'您目前怀孕的可能性很小。'),
(3,1,2,'您有一定的怀孕可能。建议一周后用早孕试纸检测，或到医院查血HCG。'),
(3,3,5,'您怀孕的可能性较大。建议尽快用早孕试纸或查血HCG确认，并到医院做B超，排除宫外孕。');

-- 4 流产 (术后恢复): sum 0..4
INSERT INTO zice VALUES (4,1,'流产后阴道出血是否超过两周仍未干净？'),(4,2,'是否有持续的下腹疼痛？'),
(4,3,'是否出现发热或分泌物有异味？'),(4,4,'流产后月经是否超过40天仍未恢复？');
INSERT INTO ziceresult VALUES (4,0,0,'您流产后恢复良好。请注意休息，一个月内禁止性生活和盆浴，做好避孕。'),
(4,1,2,'您流产后恢复欠佳。建议到医院复查B超，了解宫腔恢复情况。'),
(4,3,4,'您可能存在宫腔残留、感染或宫腔粘连，请尽快到妇科就诊。');

-- 5 停经: any yes -> 1
INSERT INTO zice VALUES (5,1,'排除怀孕后，月经是否已停止三个月以上？'),(5,2,'是否出现潮热、出汗、失眠等症状？'),
(5,3,'近期体重是否明显下降或增加？'),(5,4,'是否长期精神紧张、过度节食或剧烈运动？');
INSERT INTO ziceresult VALUES (5,0,0,'您暂无异常停经的迹象。请保持规律作息和均衡饮食。'),
(5,1,1,'您存在引起停经的相关因素。建议到妇科检查性激素六项、甲状腺功能和B超，查明原因后调理。');

-- 6 性福: each 5/3/1, sum 5..25
INSERT INTO zice VALUES (6,1,'您对目前的性生活满意吗？'),(6,2,'性生活时您能达到性高潮吗？'),
(6,3,'性生活时是否感到疼痛或阴道干涩？'),(6,4,'您与伴侣在性方面的沟通如何？'),(6,5,'您对性生活的兴趣如何？');
INSERT INTO ziceoptions VALUES (6,1,'很满意',5),(6,1,'一般',3),(6,1,'不满意',1),
(6,2,'经常能',5),(6,2,'偶尔能',3),(6,2,'很少或从不',1),
(6,3,'从不',5),(6,3,'偶尔',3),(6,3,'经常',1),
(6,4,'很融洽',5),(6,4,'一般',3),(6,4,'很少沟通',1),
(6,5,'浓厚',5),(6,5,'一般',3),(6,5,'缺乏兴趣',1);
INSERT INTO ziceresult VALUES (6,23,25,'您的性福指数很高，性生活和谐美满，请继续保持。'),
(6,15,22,'您的性福指数一般。建议多与伴侣沟通，调整生活节奏；如有疼痛或干涩，请咨询医生。'),
(6,5,14,'您的性福指数较低，可能存在性功能障碍或妇科疾病。建议咨询专科医生。');

-- 7 性冷淡: score 0 = next question, otherwise the result with minscore = score
INSERT INTO zice VALUES (7,1,'与以往相比，您对性生活的兴趣如何？'),(7,2,'性生活时是否经常感到疼痛或阴道干涩？'),
(7,3,'近期是否精神压力大、情绪低落或夫妻关系紧张？');
INSERT INTO ziceoptions VALUES (7,1,'没有变化',1),(7,1,'明显减退',0),(7,2,'是',2),(7,2,'否',0),(7,3,'是',3),(7,3,'否',4);
INSERT INTO ziceresult VALUES (7,1,1,'您的性欲正常，没有性冷淡的表现。'),
(7,2,2,'您的性欲减退可能与阴道炎、盆腔炎等器质性疾病引起的性交疼痛有关。建议到妇科检查治疗。'),
(7,3,3,'您的性欲减退多为心理因素引起。建议放松心情，多与伴侣沟通，必要时寻求心理咨询。'),
(7,4,4,'您的性欲减退可能与内分泌失调或药物等因素有关。建议到医院检查性激素水平。');

-- 8 外阴瘙痒: any yes -> 1
INSERT INTO zice VALUES (8,1,'外阴是否经常瘙痒？'),(8,2,'瘙痒是否在夜间或月经前后加重？'),
(8,3,'外阴皮肤是否有红肿、破溃或变白、增厚？'),(8,4,'是否伴有白带增多或异味？');
INSERT INTO ziceresult VALUES (8,0,0,'您暂无外阴瘙痒的问题。请保持外阴清洁，避免过度清洗。'),
(8,1,1,'您有外阴瘙痒症状，可能由阴道炎、外阴湿疹或外阴白斑等引起。建议到妇科做白带常规检查，切勿搔抓或自行用药。');

-- 9 宫颈疾病: each 2/1/0, sum 0..8
INSERT INTO zice VALUES (9,1,'是否出现性生活后阴道出血？'),(9,2,'白带是否增多、有异味或带血丝？'),
(9,3,'非月经期是否有不规则阴道出血？'),(9,4,'是否有下腹或腰骶部疼痛？');
INSERT INTO ziceoptions VALUES (9,0,'经常',2),(9,0,'偶尔',1),(9,0,'从不',0);
INSERT INTO ziceresult VALUES (9,0,0,'您暂无宫颈疾病的症状。建议定期做宫颈癌筛查。'),
(9,1,3,'您有轻度宫颈疾病的可能，如宫颈炎、宫颈息肉。建议到妇科检查。'),
(9,4,8,'您患宫颈疾病的可能性较大，请尽快到医院做TCT、HPV及阴道镜检查，早发现早治疗。');

-- 10 痛经: any yes -> 1
INSERT INTO zice VALUES (10,1,'月经期或月经前后是否有下腹疼痛？'),(10,2,'疼痛是否需要服用止痛药或影响工作学习？'),
(10,3,'痛经是否逐年加重？'),(10,4,'是否伴有恶心、呕吐、腹泻或头晕乏力？');
INSERT INTO ziceresult VALUES (10,0,0,'您没有痛经的困扰。经期请注意保暖，避免生冷饮食。'),
(10,1,1,'您有痛经症状。如痛经逐年加重，可能与子宫内膜异位症、子宫腺肌病等有关，建议到妇科做B超检查。');

-- 11 子宫出血: any yes -> 1
INSERT INTO zice VALUES (11,1,'月经量是否明显增多或经期超过7天？'),(11,2,'两次月经之间是否有阴道出血？'),
(11,3,'月经周期是否经常少于21天或长于35天？'),(11,4,'是否出现头晕、乏力、面色苍白等贫血表现？');
INSERT INTO ziceresult VALUES (11,0,0,'您的月经和出血情况正常。'),
(11,1,1,'您有异常子宫出血的表现，可能与内分泌失调、子宫肌瘤或子宫内膜病变有关。建议尽快到妇科检查。');

-- 12 乳房: each 6/4/2, sum 10..30
INSERT INTO zice VALUES (12,1,'乳房是否有胀痛或刺痛感？'),(12,2,'是否摸到乳房内有肿块或结节？'),
(12,3,'乳头是否有溢液或溢血？'),(12,4,'乳房皮肤是否有凹陷、橘皮样改变或乳头内陷？'),(12,5,'腋下是否摸到肿大的淋巴结？');
INSERT INTO ziceoptions VALUES (12,0,'没有',6),(12,0,'偶尔有',4),(12,0,'经常有',2);
INSERT INTO ziceresult VALUES (12,25,30,'您的乳房很健康。建议每月月经结束后自检一次。'),
(12,18,24,'您的乳房有轻度异常，可能为乳腺增生。建议保持心情舒畅，到医院做乳腺B超。'),
(12,10,17,'您的乳房异常表现较多，需警惕乳腺纤维瘤、乳腺癌等疾病，请尽快到乳腺专科就诊。');
